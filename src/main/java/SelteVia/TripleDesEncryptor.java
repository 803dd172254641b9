package SelteVia;

/** The 3DES encryptor (see TeaCbcMode) under the name TripleDesAlgorithm gives it. */
class TripleDesEncryptor extends TeaCbcMode {
  TripleDesEncryptor(byte[] key, byte[] iv, int mode, int paddingMode) {
    super(key, iv, mode, paddingMode);
  }
}
