package SelteVia;

/** ASN.1 element kept as its tag and raw contents (see AbstractEncoder): a part of the structure that names it. */
class TagFieldEncoder extends AbstractEncoder {
}
