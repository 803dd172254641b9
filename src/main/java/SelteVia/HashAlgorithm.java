package SelteVia;

/** The hash-algorithm base (see Digest) whose size in bits is held as hashSize. */
public abstract class HashAlgorithm extends DigestEngine {
  protected int hashSize;

  @Override
  public int getSizeBits() {
    return hashSize;
  }
}
