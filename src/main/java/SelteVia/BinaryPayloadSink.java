/*
 * Receives named entries taken from a byte array, written either with an offset and length or with
 * a boolean flag.
 */
package SelteVia;

public interface BinaryPayloadSink {
  void writeIntegerEntry(byte[] data, String name, String path, String type, int offset, int length);

  void writeBooleanEntry(byte[] data, String name, String path, String type, boolean flag);
}
