package SelteVia;

/** The algorithm spec (see SymmetricAlgorithm) with its block size and mode and padding codes named as these specs name them. */
public abstract class SymmetricCipher extends SymmetricAlgorithm {
  protected KeySizes[] legalBlockSizes;
  protected int blockSize;
  protected int ivSize;
  protected int feedbackSize;
  protected int cipherMode = 1;
  protected int paddingMode = 1;

  @Override
  public void setMode(int mode) {
    cipherMode = mode;
  }

  @Override
  public void setPadding(int padding) {
    paddingMode = padding;
  }

  @Override
  protected int blockBits() {
    return blockSize;
  }

  public void setIV(byte[] iv) throws CryptoException {
    setIv(iv);
  }

  public void generateIV() throws CryptoException {
    generateIv();
  }
}
