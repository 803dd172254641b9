package SelteVia;

/**
 * PKCS#7 SignedData ::= SEQUENCE { version, digestAlgorithms SET, contentInfo, certificates [0]
 * IMPLICIT SET OF Certificate OPTIONAL, crls [1] OPTIONAL, signerInfos SET OF SignerInfo }.
 */
class SignedData extends SequenceFields {
  AbstractEncoder version = new AbstractEncoder();
  AbstractEncoder digestAlgorithms = new AbstractEncoder();
  ContentInfo contentInfo = new ContentInfo();
  CertificateSet certificates = new CertificateSet();
  AbstractEncoder crls = new AbstractEncoder();
  SignerInfosSet signerInfos = new SignerInfosSet();

  SignedData() {
    setParts(new AbstractEncoder[] {version, digestAlgorithms, contentInfo, certificates, crls, signerInfos},
        new int[] {0, 0, 0, 0xA0, 0xA1, 0});
  }
}
