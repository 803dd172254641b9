package SelteVia;

/** AttributeTypeAndValue ::= SEQUENCE { type OID, value ANY }. */
class AttributeTypeAndValue extends SequenceFields {
  OidElement type = new OidElement();
  AbstractEncoder value = new AbstractEncoder();

  AttributeTypeAndValue() {
    setParts(new AbstractEncoder[] {type, value}, new int[2]);
  }
}
