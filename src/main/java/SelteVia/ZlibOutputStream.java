package SelteVia;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that writes a zlib header before the data and the checksum of the written bytes after it.
 */
public class ZlibOutputStream extends CompressingOutputStream {
  /**
   * Fixed zlib header, written once before any data.
   */
  private static byte[] HEADER = new byte[] { 0x78, (byte)0x9C };
  private RunningChecksum checksum = new RunningChecksum();
  public ZlibOutputStream(OutputStream out) {
    super(out);
  }
  /**
   * The checksum is updated with the bytes given to write, in call order, after they are passed
   * on.
   */
  @Override
  public void write(byte[] data, int offset, int len) throws IOException {
    super.write(data, offset, len);
    checksum.update(data, offset, len);
  }
  
  @Override
  protected void writeHeader() throws IOException {
    target.writeBytes(HEADER, 0, HEADER.length);
  }
  
  /**
   * The checksum bytes go after the data, so it must cover every byte written.
   */
  @Override
  protected void writeTrailer() throws IOException {
    byte[] sum = checksum.toBytes();
    target.writeBytes(sum, 0, sum.length);
  }
}
