package SelteVia;

/** A range of legal sizes (see KeySizes) under the name this spec gives it. */
public class KeySizeRange extends KeySizes {
  public KeySizeRange(int minSize, int maxSize, int skipSize) {
    super(minSize, maxSize, skipSize);
  }
}
