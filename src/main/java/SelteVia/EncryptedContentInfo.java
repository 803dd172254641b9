package SelteVia;

/**
 * CMS EncryptedContentInfo ::= SEQUENCE { contentType OID, contentEncryptionAlgorithm
 * AlgorithmIdentifier, encryptedContent [0] IMPLICIT OCTET STRING OPTIONAL }.
 */
class EncryptedContentInfo extends SequenceFields {
  OidElement contentType = new OidElement();
  AlgorithmIdentifier encryptionAlgorithm = new AlgorithmIdentifier();
  AbstractEncoder encryptedContent = new AbstractEncoder();

  EncryptedContentInfo() {
    setParts(new AbstractEncoder[] {contentType, encryptionAlgorithm, encryptedContent}, new int[] {0, 0, 0x80});
  }
}
