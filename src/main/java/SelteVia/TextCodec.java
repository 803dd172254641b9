package SelteVia;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Bytes to text in a named charset, UTF-8 by default. */
class TextCodec {
  static String decode(byte[] bytes, String charset) {
    return new String(bytes, Charset.forName(charset));
  }

  static String decodeDefault(byte[] bytes) {
    return new String(bytes, StandardCharsets.UTF_8);
  }

  static byte[] getBytes(String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }
}
