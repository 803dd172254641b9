package SelteVia;

/** The thumbprint of a record's data: its SHA-1 digest in lower-case hex. */
class DigestSource {
  private final byte[] data;

  DigestSource(byte[] data) {
    this.data = data;
  }

  public String getDigest() {
    return HashUtil.digestHex("SHA1", data);
  }
}
