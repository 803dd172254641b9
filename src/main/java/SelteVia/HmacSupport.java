package SelteVia;

/** Static helpers over the keyed hashes (see HmacEngine) for PBKDF2; LegacyHmacSupport is this class too. */
class HmacSupport {
  /** The keyed hash named HMACSHA1, HMACSHA256, ... (or the bare digest name), keyed later by initMac. */
  static ByteArrayHolder createMac(String algorithm) throws CryptoException {
    String name = algorithm.toUpperCase().startsWith("HMAC") ? algorithm.substring(4) : algorithm;
    return new HmacEngine(name.replace("-", ""), null) {};
  }

  /** The MAC size in bits. */
  static int macLength(LegacyByteArrayHolder mac) {
    return mac.getSizeBits();
  }

  static void initMac(LegacyByteArrayHolder mac, byte[] key) throws CryptoException {
    ((ByteArrayHolder) mac).setData(key);
  }

  static byte[] doFinal(LegacyByteArrayHolder mac) throws CryptoException {
    return DigestUtil.finish(mac);
  }
}
