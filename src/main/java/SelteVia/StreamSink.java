package SelteVia;

import java.io.IOException;

/** The base of the in-memory byte streams (see BufferedByteStream): a write failure is raised as an IOException. */
public abstract class StreamSink {
  public abstract void write(byte[] data, int offset, int length) throws IOException;

  public abstract int size() throws IOException;

  public abstract byte[] toByteArray() throws IOException;

  public abstract void reset() throws IOException;

  protected void handleError(Exception e) throws IOException {
    throw e instanceof IOException ? (IOException) e : new IOException(e);
  }
}
