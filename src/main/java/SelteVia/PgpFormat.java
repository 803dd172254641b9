package SelteVia;

/** The OpenPGP algorithm names and hex dumps (see AlgorithmNames) under the names its part uses. */
class PgpFormat extends AlgorithmNames {
  static String algorithmName(int id) {
    return publicKeyAlgorithm(id);
  }

  static void appendFingerprint(byte[] bytes, int n, TextBuffer text) {
    appendHex(bytes, n, text);
  }
}
