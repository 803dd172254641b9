package SelteVia;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Growing byte buffer for packet data: bytes are appended, read back, cut from the front or the end;
 * byteAt gives a byte as 0..255. Text written into it (set(String), write(String), write(int) as a
 * number) reads back with asString. ByteBuilder is this buffer under the name its parts use.
 */
class DataBuffer {
  private byte[] bytes = new byte[64];
  private int count;

  public byte[] getBytes() {
    return Arrays.copyOf(bytes, count);
  }

  public byte[] toByteArray() {
    return getBytes();
  }

  public int size() {
    return count;
  }

  public int length() {
    return count;
  }

  public void write(byte[] data, int length) {
    write(data, 0, length);
  }

  public void write(byte[] data, int offset, int length) {
    if (count + length > bytes.length) {
      bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, count + length));
    }
    System.arraycopy(data, offset, bytes, count, length);
    count += length;
  }

  public void write(byte[] data) {
    write(data, data.length);
  }

  public void write(DataBuffer other) {
    write(other.bytes, other.count);
  }

  public void write(String text) {
    write(text.getBytes(StandardCharsets.UTF_8));
  }

  /** Writes the number as text. */
  public void write(int number) {
    write(String.valueOf(number));
  }

  public void append(byte[] data, int length) {
    write(data, length);
  }

  public void set(byte[] data) {
    set(data, data.length);
  }

  public void set(byte[] data, int length) {
    clear();
    write(data, length);
  }

  public void set(String text) {
    clear();
    write(text);
  }

  public void clear() {
    count = 0;
  }

  public int byteAt(int index) {
    return bytes[index] & 0xFF;
  }

  public void setByteAt(int index, int value) {
    bytes[index] = (byte) value;
  }

  /** Drops the first n bytes. */
  public void discard(int n) {
    System.arraycopy(bytes, n, bytes, 0, count - n);
    count -= n;
  }

  /** Keeps the first n bytes. */
  public void truncate(int n) {
    count = n;
  }

  /** The bytes from index on. */
  public byte[] slice(int from) {
    return Arrays.copyOfRange(bytes, from, count);
  }

  public boolean contentEquals(byte[] other, int length) {
    return length == count && Arrays.equals(bytes, 0, count, other, 0, length);
  }

  public String asString() {
    return new String(bytes, 0, count, StandardCharsets.UTF_8);
  }
}
