package SelteVia;

/**
 * Destination of decompressed bytes: writeBytes takes them as they are, writeDecoded marks them as
 * decoded content.
 */
interface ByteSink2 {
  void writeBytes(byte[] data, int offset, int length);

  void writeDecoded(byte[] data, int offset, int length);
}
