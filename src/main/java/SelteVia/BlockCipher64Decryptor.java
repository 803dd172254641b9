package SelteVia;

/** The IDEA decryptor (see SubkeyBlockCipher) under the name BlockCipher64 gives it. */
class BlockCipher64Decryptor extends SubkeyBlockCipher {
  BlockCipher64Decryptor(byte[] key, byte[] iv, int mode, int paddingMode) {
    super(key, iv, mode, paddingMode);
  }
}
