package SelteVia;

/** The Blowfish encryptor (see BlockCipherStream2) under the name BlockCipherSpec gives it. */
class EncryptingCipher extends BlockCipherStream2 {
  EncryptingCipher(byte[] key, byte[] iv, int mode, int paddingMode) {
    super(key, iv, mode, paddingMode);
  }
}
