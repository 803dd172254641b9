package SelteVia;

/** Tells what encoding a chunk of data is in. */
class EncodingDetector {
  /** True when the bytes are base64 text: its alphabet, padding and line breaks only. */
  static boolean isBase64(byte[] data, int offset, int length) {
    for (int i = offset; i < offset + length; i++) {
      int c = data[i];
      boolean ok = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+'
          || c == '/' || c == '=' || c == '\r' || c == '\n' || c == ' ' || c == '\t';
      if (!ok) {
        return false;
      }
    }
    return length > 0;
  }
}
