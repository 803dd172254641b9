package SelteVia;

/** The package's string and byte helpers (see StringUtil2) under the name this part uses. */
public class ByteUtil extends StringUtil2 {
  /** The text's bytes (ISO-8859-1) in a format of CodecEngine, as ISO-8859-1 text: 6 the MD5 digest, 8 lower-case hex. */
  public static String convert(int mode, String text) {
    try {
      return bytesToString(MessageCodec.encode(toAsciiBytes(text), mode));
    } catch (SqlException e) {
      throw new ErrorFormatter(e);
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
