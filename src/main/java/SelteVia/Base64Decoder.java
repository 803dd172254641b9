package SelteVia;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/**
 * Base64 decoder of text that arrives in chunks: characters outside the alphabet (line breaks)
 * are skipped, and a group of fewer than four characters waits for the next chunk.
 */
class Base64Decoder {
  private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

  public byte[] decode(byte[] data, int offset, int length) {
    for (int i = offset; i < offset + length; i++) {
      int c = data[i];
      if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/' || c == '=') {
        pending.write(c);
      }
    }
    byte[] text = pending.toByteArray();
    int whole = text.length - text.length % 4;
    pending.reset();
    pending.write(text, whole, text.length - whole);
    return Base64.getDecoder().decode(Base64Encoder.copyRange(text, 0, whole));
  }
}
