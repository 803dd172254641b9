package SelteVia;

/** The IDEA decryptor (see Rc5BlockCipher) under the name AesCipherSpec gives it. */
class BlockDecryptor extends Rc5BlockCipher {
  BlockDecryptor(byte[] key, byte[] iv, int mode, int paddingMode) {
    super(key, iv, mode, paddingMode);
  }
}
