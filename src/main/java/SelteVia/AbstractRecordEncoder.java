package SelteVia;

/** The ASN.1 element base (see AbstractEncoder) under the name its parts use. */
class AbstractRecordEncoder extends AbstractEncoder {
}
