/*
 * Collects every written byte range in memory so the whole output can be read back as one array,
 * measured or cleared. A failed write goes to the inherited handleError instead of propagating
 * straight from the buffer.
 */
package SelteVia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BufferedByteStream extends StreamSink {
  private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

  @Override
  public void write(byte[] data, int offset, int length) throws IOException {
    try {
      this.buffer.write(data, offset, length);
    } catch (Exception e) {
      // Any exception from the buffer write is routed here, so how write failures surface is
      // decided by StreamSink.
      this.handleError(e);
    }

  }

  @Override
  public int size() throws IOException {
    return this.buffer.size();
  }

  @Override
  public byte[] toByteArray() throws IOException {
    return this.buffer.toByteArray();
  }

  @Override
  public void reset() throws IOException {
    this.buffer.reset();
  }
}
