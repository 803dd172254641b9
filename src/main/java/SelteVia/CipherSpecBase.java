package SelteVia;

/** The algorithm spec (see SymmetricAlgorithm) with its sizes and codes named as this spec names them. */
public abstract class CipherSpecBase extends SymmetricAlgorithm {
  protected KeyRange[] keySizes;
  protected KeyRange[] ivSizes;
  protected int blockSizeBits;
  protected int ivSizeBits;
  protected int keySizeBits;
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
  protected KeySizes[] legalKeySizes() {
    return keySizes;
  }

  @Override
  protected int keySizeBits() {
    return keySizeBits;
  }

  @Override
  protected int blockBits() {
    return blockSizeBits;
  }
}
