package SelteVia;

import java.util.Vector;

/** RelativeDistinguishedName ::= SET OF AttributeTypeAndValue. */
class RelativeDistinguishedName extends SequenceBase {
  Vector attributes = items;

  RelativeDistinguishedName() {
    tag = 0x31;
  }

  @Override
  protected AbstractEncoder createItem() {
    return new AttributeTypeAndValue();
  }
}
