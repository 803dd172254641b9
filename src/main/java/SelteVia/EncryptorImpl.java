package SelteVia;

/** The Blowfish encryptor (see BlockCipherStream2) under the name KeyedCipherSpec gives it. */
class EncryptorImpl extends EncryptingCipher {
  EncryptorImpl(byte[] key, byte[] iv, int mode, int paddingMode) {
    super(key, iv, mode, paddingMode);
  }
}
