package SelteVia;

/** CMS RecipientInfos ::= SET OF RecipientInfo, each read as a KeyTransRecipientInfo. */
class RecipientInfoSet extends SequenceBase {
  RecipientInfoSet() {
    tag = 0x31;
  }

  @Override
  protected AbstractEncoder createItem() {
    return new KeyTransRecipientInfo();
  }
}
