package SelteVia;

import java.io.ByteArrayOutputStream;

/** Byte accumulator that writes numbers as 4-byte big-endian values. */
class ByteWriter extends ByteArrayOutputStream {
  public void writeInt(int value) {
    write(value >>> 24);
    write(value >>> 16);
    write(value >>> 8);
    write(value);
  }
}
