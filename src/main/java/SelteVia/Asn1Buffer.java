package SelteVia;

/** The ASN.1 byte buffer (see MessageBuffer) under the name its part uses. */
class Asn1Buffer extends MessageBuffer {
  Asn1Buffer() {
  }

  Asn1Buffer(MessageBuffer other) {
    super(other);
  }

  @Override
  public Asn1Buffer readSequence() {
    return new Asn1Buffer(openChild());
  }
}
