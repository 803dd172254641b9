package SelteVia;

/** The Blowfish decryptor (see DecryptingCipher) under the name KeyedCipherSpec gives it. */
class DecryptorImpl extends DecryptingCipher {
  DecryptorImpl(byte[] key, byte[] iv, int mode, int paddingMode) {
    super(key, iv, mode, paddingMode);
  }
}
