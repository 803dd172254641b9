package SelteVia;

import java.security.MessageDigest;

/** Digest helpers over the JDK's MessageDigest. */
class HashUtil {
  /** The digest of data in lower-case hex; algorithm "SHA1" is SHA-1. */
  static String digestHex(String algorithm, byte[] data) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA1".equals(algorithm) ? "SHA-1" : algorithm).digest(data);
      StringBuilder hex = new StringBuilder();
      for (byte b : digest) {
        hex.append(String.format("%02x", b & 0xFF));
      }
      return hex.toString();
    } catch (Exception e) {
      throw new ErrorFormatter(e, 280, "Digest " + algorithm + " failed.");
    }
  }
}
