package SelteVia;

/** Reader of a PKCS#7/CMS message: its ContentInfo, whole or fed in pieces. */
class Pkcs7Message {
  ContentInfo contentInfo = new ContentInfo();

  /** Reads a whole message. */
  public void parse(byte[] data) {
    contentInfo.parse(data, 0);
    if (!contentInfo.decoded) {
      throw new ErrorFormatter(271, "Blob is not a correct PKCS7 structure.");
    }
  }

  /** Reads what is there from pos on; returns the position reached. */
  public int parse(byte[] data, int pos) {
    return contentInfo.parse(data, pos);
  }
}
