package SelteVia;

/** The array helpers of NetUtil under the name the SHA-1 digest gives them. */
class ArrayUtil extends NetUtil {
  public static void copy(byte[] src, int pos, byte[] dest, int destPos, int length) {
    copyBytes(src, pos, dest, destPos, length);
  }
}
