package SelteVia;

/**
 * Symmetric algorithm spec: its legal key sizes, the mode code (1 CBC, 2 ECB, 3 OFB, 4 CFB), the
 * padding code (1 None, 2 PKCS7, 3 Zeros), a key and IV, and the encryptor and decryptor transforms.
 * SymmetricCipher, CipherSpecBase and BlockCipherBase2 are this class with the field names their
 * specs use.
 */
public abstract class SymmetricAlgorithm {
  private static final long[] WEAK_DES_KEYS = {
    0x0101010101010101L, 0xFEFEFEFEFEFEFEFEL, 0xE0E0E0E0F1F1F1F1L, 0x1F1F1F1F0E0E0E0EL};

  protected KeySizes[] legalKeySizes;
  protected int keySize;
  protected int mode = 1;
  protected int padding = 1;
  protected byte[] key;
  protected byte[] iv;

  public abstract BlockTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException;

  public abstract BlockTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException;

  /** An encryptor over the key and IV set (generated when not set). */
  public BlockTransform createEncryptor() throws CryptoException {
    return createEncryptor(getKey(), getIv());
  }

  public BlockTransform createDecryptor() throws CryptoException {
    return createDecryptor(getKey(), getIv());
  }

  /** Takes the key, refusing a size outside the legal key sizes. */
  public void setKey(byte[] key) throws CryptoException {
    if (key == null || !KeySizes.isLegal(legalKeySizes(), key.length * 8)) {
      throw new CryptoException("Specified key is not a valid size for this algorithm.");
    }
    this.key = key.clone();
  }

  public byte[] getKey() throws CryptoException {
    if (key == null) generateKey();
    return key.clone();
  }

  /** Takes the IV, which is one block long. */
  public void setIv(byte[] iv) throws CryptoException {
    if (iv == null || iv.length * 8 != blockBits()) {
      throw new CryptoException("Specified initialization vector (IV) does not match the block size for this algorithm.");
    }
    this.iv = iv.clone();
  }

  public byte[] getIv() throws CryptoException {
    if (iv == null) generateIv();
    return iv.clone();
  }

  public void generateKey() throws CryptoException {
    setKey(RandomBytes.generate(keySizeBits() / 8));
  }

  public void generateIv() throws CryptoException {
    setIv(RandomBytes.generate(blockBits() / 8));
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setPadding(int padding) {
    this.padding = padding;
  }

  protected KeySizes[] legalKeySizes() {
    return legalKeySizes;
  }

  protected int keySizeBits() {
    return keySize;
  }

  protected int blockBits() {
    return 64;
  }

  /** Refuses an 8-byte DES key part that is one of the four weak DES keys (parity bits aside). */
  protected static void checkKeyPart(byte[] key, int offset) throws CryptoException {
    long part = 0;
    for (int i = 0; i < 8; i++) part = (part << 8) | (key[offset + i] & 0xFE);
    for (long weak : WEAK_DES_KEYS) {
      if (part == (weak & 0xFEFEFEFEFEFEFEFEL)) throw new CryptoException("Specified key is a known weak key and cannot be used.");
    }
  }
}
