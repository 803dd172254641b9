package SelteVia;

/** Names of the OpenPGP algorithm ids (RFC 4880 9.1, 9.4) and hex dumps for packet text. */
class AlgorithmNames {
  static String publicKeyAlgorithm(int id) {
    switch (id) {
      case 1: return "RSA (Encrypt or Sign)";
      case 2: return "RSA Encrypt-Only";
      case 3: return "RSA Sign-Only";
      case 16: return "Elgamal (Encrypt-Only)";
      case 17: return "DSA";
      default: return "Unknown (" + id + ")";
    }
  }

  static String hashAlgorithm(int id) {
    switch (id) {
      case 1: return "MD5";
      case 2: return "SHA1";
      case 3: return "RIPEMD160";
      case 8: return "SHA256";
      case 9: return "SHA384";
      case 10: return "SHA512";
      case 11: return "SHA224";
      default: return "Unknown (" + id + ")";
    }
  }

  /** Appends the first n bytes as upper-case hex. */
  static void appendHex(byte[] bytes, int n, TextBuffer text) {
    for (int i = 0; i < n; i++) {
      text.append(String.format("%02X", bytes[i] & 0xFF));
    }
  }
}
