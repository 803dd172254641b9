package SelteVia;

/**
 * ASN.1 structure base (see AbstractEncoder) for parts that encode into and decode from a
 * MessageBuffer; type and headerLength name the tag, indexed tells whether the structure has a tag.
 */
class StructuredBase extends AbstractEncoder {
  int type;
  int headerLength;
  boolean indexed = true;
}
