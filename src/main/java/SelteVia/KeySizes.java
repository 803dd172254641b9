package SelteVia;

/** A range of legal sizes in bits: min to max in steps of skip (0: min only). KeyRange and KeySizeRange are this class too. */
public class KeySizes {
  private final int minSize;
  private final int maxSize;
  private final int skipSize;

  public KeySizes(int minSize, int maxSize, int skipSize) {
    this.minSize = minSize;
    this.maxSize = maxSize;
    this.skipSize = skipSize;
  }

  /** Whether bits lies in one of the ranges. */
  public static boolean isLegal(KeySizes[] sizes, int bits) {
    for (KeySizes s : sizes) {
      if (bits >= s.minSize && bits <= s.maxSize
          && (s.skipSize == 0 ? bits == s.minSize : (bits - s.minSize) % s.skipSize == 0)) {
        return true;
      }
    }
    return false;
  }
}
