package SelteVia;

/** Decryptor whose block function is a JDK block cipher: Blowfish here, AES for AesDecryptor. */
class DecryptingCipher extends BlockCipherSpecBase {
  private final KeyHolder engine;

  DecryptingCipher(byte[] key, byte[] iv, int mode, int paddingMode) {
    this("Blowfish", 8, key, iv, mode, paddingMode);
  }

  protected DecryptingCipher(String algorithm, int blockSize, byte[] key, byte[] iv, int mode, int paddingMode) {
    super(iv, blockSize, blockSize, mode, paddingMode);
    engine = new KeyHolder(algorithm, variant == 3 || variant == 4);
    engine.setKey(key);
  }

  @Override
  protected void processBlock() throws Exception {
    CipherUtil.init(block, engine);
  }
}
