package SelteVia;

/** IssuerAndSerialNumber ::= SEQUENCE { issuer Name, serialNumber INTEGER }. */
class IssuerAndSerialNumber extends SequenceFields {
  X500Name issuer = new X500Name();
  AbstractEncoder serialNumber = new AbstractEncoder();

  IssuerAndSerialNumber() {
    setParts(new AbstractEncoder[] {issuer, serialNumber}, new int[2]);
  }
}
