package SelteVia;

import java.io.ByteArrayOutputStream;

/**
 * DER writer: collects encoded elements; wrap/setTag turn what was written into the contents of one
 * element with the given tag. RecordWriter, DerEncoder and ByteOutput are this writer under the names
 * their parts use; MessageBuffer extends it.
 */
class ResultWriter {
  protected ByteArrayOutputStream out = new ByteArrayOutputStream();

  /** Writes tag, DER length and contents. */
  public void writeElement(int tag, byte[] contents, int offset, int length) {
    out.write(tag);
    if (length < 0x80) {
      out.write(length);
    } else {
      int n = length > 0xFFFFFF ? 4 : length > 0xFFFF ? 3 : length > 0xFF ? 2 : 1;
      out.write(0x80 | n);
      for (int i = n - 1; i >= 0; i--) {
        out.write(length >>> (8 * i));
      }
    }
    out.write(contents, offset, length);
  }

  public void write(byte[] bytes) {
    out.write(bytes, 0, bytes.length);
  }

  public void append(byte[] bytes) {
    write(bytes);
  }

  public void writeBytes(byte[] bytes) {
    write(bytes);
  }

  public byte[] toByteArray() {
    return out.toByteArray();
  }

  public byte[] toBytes() {
    return toByteArray();
  }

  public int size() {
    return out.size();
  }

  /** Makes everything written so far the contents of one element with this tag. */
  public void wrap(int tag) {
    byte[] contents = out.toByteArray();
    out.reset();
    writeElement(tag, contents, 0, contents.length);
  }

  public void wrapWithTag(int tag) {
    wrap(tag);
  }

  public void setTag(int tag) {
    wrap(tag);
  }

  public void writeTag(int tag) {
    wrap(tag);
  }

  public void writeInt(int tag) {
    wrap(tag);
  }

  /** Primitive element from its contents. */
  public void writeField(byte[] contents, int tag) {
    byte[] value = contents == null ? new byte[0] : contents;
    writeElement(tag, value, 0, value.length);
  }

  public void writeBits(byte[] contents, int tag) {
    writeField(contents, tag);
  }

  /** String element (UTF8String and the like) in UTF-8. */
  public void writeValue(String text, int tag) {
    writeField(text == null ? null : text.getBytes(java.nio.charset.StandardCharsets.UTF_8), tag);
  }

  /** OBJECT IDENTIFIER from dotted text: the first two arcs as 40*X+Y, then base-128 sub-identifiers. */
  public void writeOid(String oid, int tag) {
    String[] arcs = oid.split("\\.");
    ByteArrayOutputStream contents = new ByteArrayOutputStream();
    long first = Long.parseLong(arcs[0]) * 40 + (arcs.length > 1 ? Long.parseLong(arcs[1]) : 0);
    writeSubIdentifier(contents, first);
    for (int i = 2; i < arcs.length; i++) {
      writeSubIdentifier(contents, Long.parseLong(arcs[i]));
    }
    writeField(contents.toByteArray(), tag);
  }

  public void write(String oid, int tag) {
    writeOid(oid, tag);
  }

  private static void writeSubIdentifier(ByteArrayOutputStream contents, long value) {
    int groups = 1;
    while (groups < 10 && (value >>> (7 * groups)) != 0) {
      groups++;
    }
    for (int i = groups - 1; i >= 0; i--) {
      contents.write((int) ((value >>> (7 * i)) & 0x7F) | (i > 0 ? 0x80 : 0));
    }
  }
}
