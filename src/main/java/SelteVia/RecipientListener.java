package SelteVia;

/** Told of each recipient of a CMS enveloped message. */
interface RecipientListener {
  void onRecipient(String issuer, String serialNumber, String algorithm);
}
