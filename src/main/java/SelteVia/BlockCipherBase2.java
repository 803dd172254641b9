package SelteVia;

/** The algorithm spec (see SymmetricAlgorithm) with its sizes named as these specs name them. */
public abstract class BlockCipherBase2 extends SymmetricAlgorithm {
  protected KeySizeRange[] keySizes;
  protected KeySizeRange[] blockSizes;
  protected int blockBits;
  protected int ivBits;
  protected int keyBits;

  @Override
  protected KeySizes[] legalKeySizes() {
    return keySizes;
  }

  @Override
  protected int keySizeBits() {
    return keyBits;
  }

  @Override
  protected int blockBits() {
    return blockBits;
  }
}
