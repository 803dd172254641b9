package SelteVia;

/** The package's string and byte helpers (see StringUtil2) with the byte display this part uses. */
public class ByteUtils extends StringUtil2 {
  /** A byte as two upper-case hex digits. */
  public static String toDisplayString(byte b) {
    return String.format("%02X", b & 0xFF);
  }
}
