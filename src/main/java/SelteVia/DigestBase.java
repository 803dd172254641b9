package SelteVia;

/**
 * The hash-algorithm base (see Digest) under its second spelling: the size in bits as hashSizeBits
 * or digestBitLength, and the finishing step as hashFinal or digestBytes (which fills output).
 */
public abstract class DigestBase extends DigestEngine {
  protected int hashSizeBits;
  protected int digestBitLength;
  protected byte[] output;

  @Override
  public int getSizeBits() {
    return hashSizeBits != 0 ? hashSizeBits : digestBitLength;
  }

  @Override
  protected byte[] hashFinal() throws HashException {
    return digestBytes();
  }

  protected byte[] digestBytes() throws HashException {
    return doFinal();
  }
}
