package SelteVia;

/** The IDEA subkeys and rounds (see SubkeyMath) under the names this engine gives them. */
class Rc5KeySchedule extends SubkeyMath {
  static void expandKeyLegacy(byte[] key, short[] subkeys) {
    expandInverseKey(key, subkeys);
  }

  static void applyKey(byte[] block, short[] subkeys) {
    cipherBlock(block, subkeys);
  }
}
