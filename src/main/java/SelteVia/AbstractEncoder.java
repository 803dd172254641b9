package SelteVia;

/**
 * ASN.1 element with DER encoding and resumable decoding. Decoding may be fed in pieces: a call
 * returns the position reached, keeps what it has read, and the next call goes on from there; it is
 * done when decoded (also found, complete) is set. An element with no content hook of its own keeps
 * its contents as raw bytes, so it re-encodes byte for byte. FieldBase, StructuredBase,
 * AbstractRecordEncoder, SequenceBase, ColumnType and the other element bases extend this class,
 * each with the field and method names its parts use.
 */
class AbstractEncoder {
  static final int NOT_HANDLED = Integer.MIN_VALUE;

  int tag;
  /** Contents length; -1 for indefinite length. */
  int length;
  boolean decoded;
  boolean found;
  boolean complete;
  /** Contents of a primitive element (raw contents of any element without a content hook). */
  byte[] data = new byte[0];
  int contentLength;
  int dataLength;
  byte[] value;
  byte[] contents = new byte[0];
  int size;
  int lineLength;
  boolean present = true;
  boolean tagged = true;
  boolean strict = true;
  protected boolean headerRead;
  private int consumed;
  private int hookStart;
  private boolean inHook;

  // ---- encoding

  /** Writes this element: its tag and contents. */
  void encodeElement(ResultWriter writer) {
    writer.writeField(data, tag);
  }

  public void encode(ResultWriter writer) {
    encodeElement(writer);
  }

  public void encode(RecordWriter writer) {
    encodeElement(writer);
  }

  public void encode(DerEncoder writer) {
    encodeElement(writer);
  }

  public void encode(MessageBuffer buffer) {
    write(buffer);
  }

  public void encode(Asn1Buffer buffer) {
    encode((MessageBuffer) buffer);
  }

  public void writeTo(ResultWriter writer) {
    encodeElement(writer);
  }

  public void writeTo(RecordWriter writer) {
    encodeElement(writer);
  }

  public void write(ResultWriter writer) {
    encodeElement(writer);
  }

  public void write(ByteOutput writer) {
    encodeElement(writer);
  }

  public void write(MessageBuffer buffer) {
    encodeElement(buffer);
  }

  public void encodeTo(ResultWriter writer) {
    encodeElement(writer);
  }

  public void writeField(ResultWriter writer) {
    encodeElement(writer);
  }

  /** Encoded bytes of this element. */
  public byte[] toByteArray() {
    ResultWriter writer = new ResultWriter();
    encodeElement(writer);
    return writer.toByteArray();
  }

  // ---- resumable decoding from a byte array

  /**
   * Decodes from buf at pos; returns the position reached. The header is read once it is whole;
   * the contents go to the content hook of the subclass, or are kept raw.
   */
  public int parse(byte[] buf, int pos) {
    if (decoded) {
      return pos;
    }
    if (!headerRead) {
      int[] header = MessageBuffer.readHeaderAt(buf, pos, buf.length);
      if (header == null) {
        return pos;
      }
      tag = header[0];
      length = header[2];
      pos = header[1];
      headerRead = true;
    }
    hookStart = pos;
    int end = decodeContents(buf, pos);
    consumed += end - pos;
    return end;
  }

  public int read(byte[] buf, int pos) {
    return parse(buf, pos);
  }

  /** Decodes this element; subclasses that override it use it as their content hook. */
  protected int decode(byte[] buf, int pos) {
    return inHook ? NOT_HANDLED : parse(buf, pos);
  }

  /** Content hooks under the names the subclasses use; NOT_HANDLED when not overridden. */
  protected int skipElement(byte[] buf, int pos) {
    return NOT_HANDLED;
  }

  protected int decodeContent(byte[] buf, int pos) {
    return NOT_HANDLED;
  }

  protected int scanBytes(byte[] buf, int pos) {
    return NOT_HANDLED;
  }

  protected int nextOffset(byte[] buf, int pos) {
    return NOT_HANDLED;
  }

  protected int readBody(byte[] buf, int pos) {
    return NOT_HANDLED;
  }

  protected int scanBlock(byte[] buf, int pos) {
    return NOT_HANDLED;
  }

  /** Primitive value hooks, called after the contents are in data. */
  protected void decode() {
    decodeValue();
  }

  protected void decodeValue() {
  }

  int decodeContents(byte[] buf, int pos) {
    int end;
    inHook = true;
    try {
      end = decode(buf, pos);
      if (end == NOT_HANDLED) end = skipElement(buf, pos);
      if (end == NOT_HANDLED) end = decodeContent(buf, pos);
      if (end == NOT_HANDLED) end = scanBytes(buf, pos);
      if (end == NOT_HANDLED) end = nextOffset(buf, pos);
      if (end == NOT_HANDLED) end = readBody(buf, pos);
      if (end == NOT_HANDLED) end = scanBlock(buf, pos);
    } finally {
      inHook = false;
    }
    if (end != NOT_HANDLED) {
      return end;
    }
    int contentEnd = length >= 0 ? pos + length : MessageBuffer.findEndOfContents(buf, pos, buf.length);
    if (contentEnd < 0 || contentEnd > buf.length) {
      return pos;
    }
    setContents(java.util.Arrays.copyOfRange(buf, pos, contentEnd));
    return finishDecode(buf, contentEnd);
  }

  void setContents(byte[] contents) {
    data = contents;
    value = contents;
    this.contents = contents;
    contentLength = contents.length;
    dataLength = contents.length;
    decode();
  }

  /** Ends decoding at pos (after the end-of-contents octets for indefinite length). */
  protected int finishDecode(byte[] buf, int pos) {
    if (length < 0) {
      if (pos + 1 >= buf.length || buf[pos] != 0 || buf[pos + 1] != 0) {
        return pos;
      }
      pos += 2;
    }
    decoded = true;
    found = true;
    complete = true;
    return pos;
  }

  protected int decodeRemaining(byte[] buf, int pos) {
    return finishDecode(buf, pos);
  }

  protected int parseRemainder(byte[] buf, int pos) {
    return finishDecode(buf, pos);
  }

  protected int readTail(byte[] buf, int pos) {
    return finishDecode(buf, pos);
  }

  protected int finishScan(byte[] buf, int pos) {
    return finishDecode(buf, pos);
  }

  /** True when the contents end at pos (inside the content hook). */
  protected boolean atEnd(byte[] buf, int pos) {
    if (length >= 0) {
      return consumed + (pos - hookStart) >= length;
    }
    return pos + 1 < buf.length && buf[pos] == 0 && buf[pos + 1] == 0;
  }

  protected int readTag(byte[] buf, int pos) {
    return buf[pos] & 0xFF;
  }

  protected int peekTag(byte[] buf, int pos) {
    return readTag(buf, pos);
  }

  // ---- decoding from a MessageBuffer

  public void decode(MessageBuffer buffer) {
    read(buffer);
  }

  /** Reads one element from the buffer; its contents are kept raw. */
  public void read(MessageBuffer buffer) {
    MessageBuffer child = buffer.openChild();
    readHeader(child);
    setContents(child.readRest());
    decoded = true;
    found = true;
    complete = true;
  }

  public void decode(Asn1Buffer buffer) {
    decode((MessageBuffer) buffer);
  }

  /** Takes the tag and length of the element the child buffer was opened on. */
  protected void readHeader(MessageBuffer child) {
    tag = child.getTag();
    length = child.remaining();
    headerRead = true;
  }

  protected void skipPreamble(MessageBuffer child) {
    readHeader(child);
  }

  protected void prepareBuffer(MessageBuffer child) {
    readHeader(child);
  }

  protected void checkTag(MessageBuffer child) {
    readHeader(child);
  }

  /** Consumes what is left in the buffer as part of this element's contents. */
  protected void readRemainder(MessageBuffer buffer) {
    byte[] rest = buffer.readRest();
    byte[] all = new byte[data.length + rest.length];
    System.arraycopy(data, 0, all, 0, data.length);
    System.arraycopy(rest, 0, all, data.length, rest.length);
    setContents(all);
  }

  // ---- flags

  public boolean isPresent() {
    return present;
  }

  public void setPresent(boolean present) {
    this.present = present;
  }

  public void setTagged(boolean tagged) {
    this.tagged = tagged;
  }

  public void setStrict(boolean strict) {
    this.strict = strict;
  }

  /** Explicit context tag: the element is written under this tag with its contents. */
  public void setExplicitTag(int tag) {
    this.tag = tag;
  }
}
