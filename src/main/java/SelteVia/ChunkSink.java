package SelteVia;

/**
 * Receiver of the content bytes a framing parser finds, slice by slice.
 */
interface ChunkSink {
  void write(byte[] data, int offset, int length);
}
