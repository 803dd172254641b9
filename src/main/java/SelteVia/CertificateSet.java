package SelteVia;

/** SET OF Certificate, as SignedData holds it under [0]. */
class CertificateSet extends SequenceBase {
  CertificateSet() {
    tag = 0xA0;
  }

  @Override
  protected AbstractEncoder createItem() {
    return new CertificateStructure();
  }
}
