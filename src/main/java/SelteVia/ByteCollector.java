package SelteVia;

import java.io.ByteArrayOutputStream;

/** A growing byte buffer. */
public class ByteCollector extends ByteArrayOutputStream {
  public void writeByte(int b) {
    write(b);
  }

  public void append(byte[] data, int offset, int length) {
    write(data, offset, length);
  }
}
