package SelteVia;

import java.io.ByteArrayOutputStream;

/** Growing byte buffer that collects chunks read from a file or stream. */
class ByteCollector extends ByteArrayOutputStream {
  public void append(byte[] bytes, int offset, int length) {
    write(bytes, offset, length);
  }
}
