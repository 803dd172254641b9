package SelteVia;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The output of a cached script: everything written goes to the real output and to the cache
 * stream; close completes the cache (the output stays open).
 */
public class CacheWriter extends OutputStream implements CachedOutput {
  private OutputStream out;
  private ServiceFileOutputStream content;

  public CacheWriter(OutputStream out, ServiceFileOutputStream content, RenderContext context) {
    this.out = out;
    this.content = content;
  }

  @Override
  public void write(int b) throws IOException {
    if (out != null)
      out.write(b);
    content.write(b);
  }

  @Override
  public void write(byte[] b, int offset, int length) throws IOException {
    if (out != null)
      out.write(b, offset, length);
    byte[] part = new byte[length];
    System.arraycopy(b, offset, part, 0, length);
    content.write(part);
  }

  @Override
  public void close() throws IOException {
    content.close();
  }

  @Override
  public ServiceFileOutputStream getCacheStream() {
    return content;
  }
}
