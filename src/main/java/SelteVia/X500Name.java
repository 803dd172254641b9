package SelteVia;

/** X.500 Name ::= CHOICE { rdnSequence RDNSequence }: the name is its sequence of RDNs. */
class X500Name extends SequenceBase {
  X500Name rdnSequence = this;

  X500Name() {
    tag = 0x30;
  }

  @Override
  protected AbstractEncoder createItem() {
    return new RelativeDistinguishedName();
  }
}
