package SelteVia;

/** ASN.1 element kept as its tag and raw contents (see AbstractEncoder): an OPTIONAL part, absent until set present or found. */
class OptionalFieldEncoder extends AbstractEncoder {
  OptionalFieldEncoder() {
    present = false;
  }
}
