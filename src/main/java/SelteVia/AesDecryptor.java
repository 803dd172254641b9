package SelteVia;

/** AES decryptor: the JDK's AES block function under the decrypting mode engine. */
class AesDecryptor extends DecryptingCipher {
  AesDecryptor(byte[] key, byte[] iv, int mode, int paddingMode) {
    super("AES", 16, key, iv, mode, paddingMode);
  }
}
