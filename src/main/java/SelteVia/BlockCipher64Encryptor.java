package SelteVia;

/** IDEA encryptor (128-bit key, 64-bit block): the forward subkeys in every mode. */
class BlockCipher64Encryptor extends BlockCipherBase {
  private short[] subkeys = new short[52];

  BlockCipher64Encryptor(byte[] key, byte[] iv, int mode, int paddingMode) {
    super(iv, 8, 8, mode, paddingMode);
    SubkeyMath.expandKey(key, subkeys);
  }

  @Override
  protected void processBlock() throws Exception {
    SubkeyMath.cipherBlock(block, subkeys);
  }
}
