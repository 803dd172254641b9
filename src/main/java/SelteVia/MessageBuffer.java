package SelteVia;

import java.nio.charset.StandardCharsets;

/**
 * Byte buffer for ASN.1 elements. Written: the elements of a structure go in, setTag (wrap,
 * writeHeader) names the tag the structure gets, and the parent appends the bytes with that tag.
 * Read: opened on encoded bytes, it hands out child buffers over the contents of the elements in
 * order. It also serves as a plain byte string. Asn1Buffer and KeyReader are this buffer under the
 * names their parts use.
 */
class MessageBuffer extends ResultWriter {
  private byte[] source;
  private int position;
  private int limit;
  private int tag = 0x30;
  private int lastTag;

  MessageBuffer() {
  }

  MessageBuffer(byte[] bytes) {
    this(bytes, 0, bytes.length, 0x30);
  }

  /** A buffer over the same bytes, position and tag. */
  MessageBuffer(MessageBuffer other) {
    this(other.source, other.position, other.limit, other.tag);
  }

  private MessageBuffer(byte[] bytes, int start, int end, int tag) {
    source = bytes;
    position = start;
    limit = end;
    this.tag = tag;
    out.write(bytes, start, end - start);
  }

  // ---- header reading

  /**
   * Reads the tag and length at pos: {tag, contents start, contents length (-1 indefinite)}, or
   * null when the header is not all there.
   */
  static int[] readHeaderAt(byte[] buf, int pos, int end) {
    if (pos + 2 > end) {
      return null;
    }
    int tag = buf[pos++] & 0xFF;
    int first = buf[pos++] & 0xFF;
    if (first == 0x80) {
      return new int[] {tag, pos, -1};
    }
    if (first < 0x80) {
      return new int[] {tag, pos, first};
    }
    int n = first & 0x7F;
    if (pos + n > end) {
      return null;
    }
    int length = 0;
    for (int i = 0; i < n; i++) {
      length = (length << 8) | (buf[pos++] & 0xFF);
    }
    return new int[] {tag, pos, length};
  }

  /** Position of the end-of-contents octets of indefinite contents starting at pos, or -1. */
  static int findEndOfContents(byte[] buf, int pos, int end) {
    while (pos + 1 < end) {
      if (buf[pos] == 0 && buf[pos + 1] == 0) {
        return pos;
      }
      int[] header = readHeaderAt(buf, pos, end);
      if (header == null) {
        return -1;
      }
      if (header[2] >= 0) {
        pos = header[1] + header[2];
      } else {
        int inner = findEndOfContents(buf, header[1], end);
        if (inner < 0) {
          return -1;
        }
        pos = inner + 2;
      }
    }
    return -1;
  }

  /** Opens the next element: a buffer over its contents; this buffer moves past it. */
  public MessageBuffer openChild() {
    int[] header = readHeaderAt(source, position, limit);
    if (header == null) {
      throw new ErrorFormatter(445, "Error decoding: unexpected end of data.");
    }
    int start = header[1];
    int end = header[2] >= 0 ? start + header[2] : findEndOfContents(source, start, limit);
    if (end < 0 || end > limit) {
      throw new ErrorFormatter(445, "Error decoding: unexpected end of data.");
    }
    lastTag = header[0];
    position = header[2] >= 0 ? end : end + 2;
    return new MessageBuffer(source, start, end, header[0]);
  }

  public MessageBuffer slice() {
    return openChild();
  }

  public MessageBuffer readSequence() {
    return openChild();
  }

  public MessageBuffer detach() {
    return openChild();
  }

  public MessageBuffer readNested() {
    return openChild();
  }

  public MessageBuffer openSegment() {
    return openChild();
  }

  /** Enters the next element: reading goes on inside its contents. */
  public void readHeader() {
    MessageBuffer child = openChild();
    position = child.position;
    limit = child.limit;
  }

  /** Contents of the next element; its tag becomes lastTag. */
  public byte[] readBytes() {
    MessageBuffer child = openChild();
    return child.readRest();
  }

  public void skipElement() {
    openChild();
  }

  public void skip() {
    skipElement();
  }

  public void readVersion() {
    skipElement();
  }

  public void skipAlgorithm() {
    skipElement();
  }

  public int lastTag() {
    return lastTag;
  }

  /** The bytes not read yet; the buffer is then at its end. */
  public byte[] readRest() {
    byte[] rest = java.util.Arrays.copyOfRange(source, position, limit);
    position = limit;
    return rest;
  }

  public int remaining() {
    return limit - position;
  }

  public boolean isAtEnd() {
    return position >= limit;
  }

  public boolean isEnd() {
    return isAtEnd();
  }

  public int peekTag() {
    return isAtEnd() ? -1 : source[position] & 0xFF;
  }

  public void closeChild() {
  }

  public void release() {
  }

  public void endSequence() {
  }

  public void closeSegment() {
  }

  public void finish() {
  }

  // ---- writing

  @Override
  public void setTag(int tag) {
    this.tag = tag;
  }

  @Override
  public void wrap(int tag) {
    this.tag = tag;
  }

  public void writeHeader(int tag) {
    this.tag = tag;
  }

  public void setHeaderLength(int tag) {
    this.tag = tag;
  }

  /** Writes one element: tag, length and the given contents. */
  public void append(byte[] contents, int offset, int length, int tag) {
    writeElement(tag, contents, offset, length);
  }

  public void write(byte[] contents, int offset, int length, int tag) {
    append(contents, offset, length, tag);
  }

  public void writeBytes(byte[] contents, int offset, int length, int tag) {
    append(contents, offset, length, tag);
  }

  public void appendEncoded(byte[] contents, int offset, int length, int tag) {
    append(contents, offset, length, tag);
  }

  public int getTag() {
    return tag;
  }

  public int getCount() {
    return tag;
  }

  public int getLimit() {
    return tag;
  }

  public int getUnusedBits() {
    return tag;
  }

  public byte[] getBuffer() {
    return toByteArray();
  }

  public byte[] getBytes() {
    return toByteArray();
  }

  public byte[] getData() {
    return toByteArray();
  }

  public int getOffset() {
    return 0;
  }

  public int getStart() {
    return 0;
  }

  public int getLength() {
    return size();
  }

  public int getEnd() {
    return size();
  }

  // ---- plain byte string

  public int length() {
    return size();
  }

  public void append(byte[] bytes, int length) {
    out.write(bytes, 0, length);
  }

  public void clear() {
    out.reset();
  }

  public String asString() {
    return new String(toByteArray(), StandardCharsets.UTF_8);
  }
}
