package SelteVia;

/** A range of legal sizes (see KeySizes) under the name this spec gives it. */
public class KeyRange extends KeySizes {
  public KeyRange(int minSize, int maxSize, int skipSize) {
    super(minSize, maxSize, skipSize);
  }
}
