package SelteVia;

/** The byte helpers (see StringUtil2) with the shared empty array. */
public class Bytes extends StringUtil2 {
  public static final byte[] EMPTY = new byte[0];
}
