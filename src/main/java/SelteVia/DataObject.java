package SelteVia;

/** The base of the keyed hashes: a hash algorithm (see Digest) whose size in bits is hashBits. */
public abstract class DataObject extends LegacyByteArrayHolder {
  protected int hashBits;

  @Override
  public int getSizeBits() {
    return hashBits;
  }
}
