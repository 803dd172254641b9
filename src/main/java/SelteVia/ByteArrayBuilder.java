package SelteVia;

import java.io.ByteArrayOutputStream;

/** A growing byte buffer. */
public class ByteArrayBuilder extends ByteArrayOutputStream {
  public void append(byte[] data) {
    write(data, 0, data.length);
  }

  /** A copy of length bytes from offset (at most what is held). */
  public byte[] slice(int offset, int length) {
    return ByteUtil.copyRange(buf, offset, Math.min(length, count - offset));
  }
}
