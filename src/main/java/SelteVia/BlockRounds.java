package SelteVia;

/** DES-EDE (see TripleDes) under the name this engine gives it. */
class BlockRounds extends TripleDes {
  /** Encrypts the block in place. */
  static void apply(byte[] block, int[] k1, int[] k2, int[] k3) throws CryptoException {
    encryptBlocks(block, k1, k2, k3);
  }
}
