package SelteVia;

/**
 * CMS EnvelopedData ::= SEQUENCE { version, originatorInfo [0] IMPLICIT OPTIONAL, recipientInfos
 * SET OF RecipientInfo, encryptedContentInfo, unprotectedAttrs [1] IMPLICIT OPTIONAL }.
 */
class EnvelopedData extends SequenceFields {
  AbstractEncoder version = new AbstractEncoder();
  AbstractEncoder originatorInfo = new AbstractEncoder();
  RecipientInfoSet recipientInfos = new RecipientInfoSet();
  EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo();
  AbstractEncoder unprotectedAttrs = new AbstractEncoder();

  EnvelopedData() {
    setParts(new AbstractEncoder[] {version, originatorInfo, recipientInfos, encryptedContentInfo, unprotectedAttrs},
        new int[] {0, 0xA0, 0, 0, 0xA1});
  }
}
