package SelteVia;

/** AES encryptor: the JDK's AES block function under BlockCipherMode. */
class AesEncryptor extends BlockCipherBase {
  private final KeyHolder engine = new KeyHolder("AES", true);

  AesEncryptor(byte[] key, byte[] iv, int mode, int paddingMode) {
    super(iv, 16, 16, mode, paddingMode);
    engine.setKey(key);
  }

  @Override
  protected void processBlock() throws Exception {
    CipherUtil.init(block, engine);
  }
}
