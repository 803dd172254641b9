package SelteVia;

/** The 3DES decryptor (see TripleDesCipher) under the name TripleDesAlgorithm gives it. */
class TripleDesDecryptor extends TripleDesCipher {
  TripleDesDecryptor(byte[] key, byte[] iv, int mode, int paddingMode) {
    super(key, iv, mode, paddingMode);
  }
}
