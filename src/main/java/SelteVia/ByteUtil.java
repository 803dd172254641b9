package SelteVia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The package's string and byte helpers (see StringUtil2) under the name this part uses. */
public class ByteUtil extends StringUtil2 {
  /** Mode 6: the MD5 digest of the text's bytes, as ISO-8859-1 text; mode 8: the text's bytes in lower-case hex. */
  public static String convert(int mode, String text) {
    byte[] bytes = toAsciiBytes(text);
    switch (mode) {
      case 6:
        try {
          return bytesToString(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
          throw new ErrorFormatter(e);
        }
      case 8:
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b & 0xFF));
        return hex.toString();
      default:
        return text;
    }
  }

  public static String toText(byte[] b) {
    return bytesToString(b);
  }

  /** The text left-padded with zeros to the width. */
  public static String prefixWith(int width, String text) {
    StringBuilder padded = new StringBuilder(text);
    while (padded.length() < width) padded.insert(0, '0');
    return padded.toString();
  }

  /** A MIME boundary from a random hex text: "_" + the text upper-cased + "_". */
  public static String formatBoundary(String text) {
    return "_" + text.toUpperCase() + "_";
  }
}
