package SelteVia;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Push decompressor of zlib data (RFC 1950), the compression of CMS compressed data (RFC 3274):
 * input gives it bytes, read returns what they decompress to. The work is handed on to
 * java.util.zip.Inflater.
 */
class Decompressor {
  private final Inflater inflater = new Inflater();

  public void input(byte[] data, int offset, int length) {
    inflater.setInput(data, offset, length);
  }

  public int read(byte[] out, int offset, int length) {
    try {
      return inflater.inflate(out, offset, length);
    } catch (DataFormatException e) {
      throw new StreamException(e, 501, "Decompression failed.");
    }
  }

  public void close() {
    inflater.end();
  }
}
