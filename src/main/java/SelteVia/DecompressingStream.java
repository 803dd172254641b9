/*
 * Turns compressed, optionally base64-encoded chunks into plain bytes for a ByteSink2. decompress
 * feeds the inflater, which receives this stream as its sink. The inflater's unconsumed tail is
 * carried over to the next call. write gathers bytes into a 64 KiB buffer and passes them to the
 * Decompressor in batches, and flushBuffer drains the output to the sink. finish must come last:
 * it flushes what is left, then requires the inflater to have seen a complete stream.
 */
package SelteVia;

class DecompressingStream implements ChunkSink {
  private ByteSink2 source = null;
  private DecompressingInflater inflater = null;
  /**
   * Bytes the inflater did not consume on the last decompress call; they are put in front of the
   * next input.
   */
  private byte[] pending = new byte[0];
  /**
   * Count of bytes held in buffer by write; this is separate from the pending array above.
   */
  private int pendingLength = 0;
  private byte[] buffer = new byte[65536];
  private Decompressor decompressor = new Decompressor();
  private Base64Decoder base64Decoder = null;
  private boolean decoding = false;

  DecompressingStream(ByteSink2 source, String headers, boolean decoding) {
    this.source = source;
    this.decoding = decoding;
    inflater = new DecompressingInflater(this);
    String sHeaders = headers.toLowerCase();
    // Both words are searched anywhere in the lowercased headers, not as one header and its value.
    if (sHeaders.indexOf("content-transfer-encoding") != -1 && sHeaders.indexOf("base64") != -1) {
      base64Decoder = new Base64Decoder();
    }
  }

  /**
   * Returns how many bytes the inflater consumed from the combined pending-plus-new input, not
   * from the caller's length alone. After base64 decoding, the decoded array replaces the caller's
   * range.
   */
  public int decompress(byte[] source, int offset, int length) {
    try {
      if (base64Decoder != null) {
        source = base64Decoder.decode(source, offset, length);
        offset = 0;
        length = source.length;
      }
      byte[] adjustedSource = new byte[pending.length + length];
      System.arraycopy(pending, 0, adjustedSource, 0, pending.length);
      System.arraycopy(source, offset, adjustedSource, pending.length, length);
      int n = inflater.parse(adjustedSource, 0);
      pending = new byte[adjustedSource.length - n];
      System.arraycopy(adjustedSource, n, pending, 0, adjustedSource.length - n);
      return n;
    } catch (Exception e) {
      if (e instanceof HttpErrorException) {
        // Code 447 is kept as a distinct missing-data error; every other failure becomes code 501.
        if (((HttpErrorException)e).getCode() == 447) {
          throw new StreamException(e, 447, "Missing data.");
        }
      }

      throw new StreamException(e, 501, "Decompression failed.");
    }
  }

  /**
   * Writes that keep the total under 65536 bytes are only copied into buffer. Once the total
   * reaches 65536, the buffered and new bytes are joined and flushed together. For example, 60000
   * buffered plus a 6000-byte write flushes 66000 bytes at once.
   */
  public void write(byte[] source, int offset, int length) {
    if (pendingLength + length >= buffer.length) {
      byte[] flushBytes = new byte[pendingLength + length];
      System.arraycopy(buffer, 0, flushBytes, 0, pendingLength);
      System.arraycopy(source, offset, flushBytes, pendingLength, length);
      flushBuffer(flushBytes, 0, flushBytes.length);
      pendingLength = 0;
    } else {
      System.arraycopy(source, offset, buffer, pendingLength, length);
      pendingLength += length;
    }
  }

  private void flushBuffer(byte[] source, int offset, int length) {
    decompressor.input(source, offset, length);
    int n = 0;
    byte[] buffer2 = new byte[65536];
    // Drains in 64 KiB reads until read returns zero or less; decoding chooses writeDecoded or
    // writeBytes on the sink.
    while ((n = decompressor.read(buffer2, 0, buffer2.length)) > 0) {
      if (decoding) {
        this.source.writeDecoded(buffer2, 0, n);
      } else {
        this.source.writeBytes(buffer2, 0, n);
      }
    }
  }

  public void finish() {
    // Buffered bytes are flushed before the completeness check, so the last data reaches the sink
    // even when the check then fails.
    if (pendingLength > 0) {
      flushBuffer(buffer, 0, pendingLength);
    }
    if (!inflater.complete) {
      throw new StreamException(447, "No more data.");
    }
    // Reached only when the inflater reports completion; otherwise the decompressor stays open.
    decompressor.close();
  }
}
