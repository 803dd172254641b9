package SelteVia;

/**
 * CMS KeyTransRecipientInfo ::= SEQUENCE { version, rid IssuerAndSerialNumber, keyEncryptionAlgorithm
 * AlgorithmIdentifier, encryptedKey OCTET STRING }.
 */
class KeyTransRecipientInfo extends SequenceFields {
  AbstractEncoder version = new AbstractEncoder();
  IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber();
  AlgorithmIdentifier keyEncryptionAlgorithm = new AlgorithmIdentifier();
  AbstractEncoder encryptedKey = new AbstractEncoder();

  KeyTransRecipientInfo() {
    setParts(new AbstractEncoder[] {version, issuerAndSerialNumber, keyEncryptionAlgorithm, encryptedKey},
        new int[4]);
  }
}
