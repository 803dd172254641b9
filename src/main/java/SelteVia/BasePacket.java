package SelteVia;

import java.nio.charset.StandardCharsets;

/**
 * OpenPGP packet or signature subpacket (RFC 4880 4.2, 5.2.3.1). A packet set up with setTag has
 * the new-format packet header; one set up with initPacket, initElement, setHeader or setup is a
 * signature subpacket (length, type with the critical bit). The body is parsed on first use
 * (ensureParsed) by the hook the subclass gives (readBody, unmarshal, decode or readVersion) and
 * written by its writer hook (writeBody, encode, marshal or readInto). Streamed bodies are read in
 * pieces through readBytes and written through emit. PacketBase, EncodedElement, MessageElement
 * and BasicPacket are this class under the names their parts use.
 */
public class BasePacket {
  int packetTag;
  boolean critical;
  boolean subpacket;
  private byte[] body;
  private int readPosition;
  private boolean parsed = true;
  private boolean unhandled;
  private boolean streamed;
  private boolean lastPacket;
  private final DataBuffer emitted = new DataBuffer();
  protected byte[] outputBuffer = new byte[262144];
  protected int position;
  protected int outputLength;
  TextBuffer output;
  TextBuffer text;
  TextBuffer dumpText;
  TextBuffer builder;

  // ---- set-up

  public void setTag(int tag) {
    packetTag = tag;
    subpacket = false;
  }

  void initPacket(int type, boolean critical) {
    packetTag = type;
    this.critical = critical;
    subpacket = true;
  }

  void initElement(int type, boolean critical) {
    initPacket(type, critical);
  }

  void setHeader(int type, boolean critical) {
    initPacket(type, critical);
  }

  public int getTag() {
    return packetTag;
  }

  public boolean isCritical() {
    return critical;
  }

  // ---- encoded form

  /** The packet with its header: packet tag and length, or subpacket length and type. */
  public byte[] getEncoded() {
    ensureParsed();
    byte[] content = bodyBytes();
    DataBuffer packet = new DataBuffer();
    int length = content.length + (subpacket ? 1 : 0);
    if (!subpacket) {
      packet.write(new byte[] {(byte) (0xC0 | packetTag)}, 1);
    }
    if (length < 192) {
      packet.write(new byte[] {(byte) length}, 1);
    } else if (length < 8384) {
      packet.write(new byte[] {(byte) (((length - 192) >> 8) + 192), (byte) (length - 192)}, 2);
    } else {
      packet.write(new byte[] {(byte) 0xFF, (byte) (length >>> 24), (byte) (length >>> 16), (byte) (length >>> 8),
          (byte) length}, 5);
    }
    if (subpacket) {
      packet.write(new byte[] {(byte) (packetTag | (critical ? 0x80 : 0))}, 1);
    }
    packet.write(content, content.length);
    return packet.getBytes();
  }

  /** Takes a packet as getEncoded writes it; the body is parsed when first used. */
  public void setEncoded(byte[] encoded) {
    int pos = subpacket ? 0 : 1;
    int first = encoded[pos] & 0xFF;
    int length;
    if (first < 192) {
      length = first;
      pos += 1;
    } else if (first < 255) {
      length = ((first - 192) << 8) + (encoded[pos + 1] & 0xFF) + 192;
      pos += 2;
    } else {
      length = ((encoded[pos + 1] & 0xFF) << 24) | ((encoded[pos + 2] & 0xFF) << 16)
          | ((encoded[pos + 3] & 0xFF) << 8) | (encoded[pos + 4] & 0xFF);
      pos += 5;
    }
    if (subpacket) {
      critical = (encoded[pos] & 0x80) != 0;
      packetTag = encoded[pos] & 0x7F;
      pos++;
      length--;
    } else {
      packetTag = encoded[0] & 0x3F;
    }
    setBody(java.util.Arrays.copyOfRange(encoded, pos, pos + length));
  }

  /** Takes the body alone; it is parsed when first used. */
  public void setBody(byte[] body) {
    this.body = body;
    readPosition = 0;
    parsed = false;
  }

  private byte[] bodyBytes() {
    ByteBuilder bytes = new ByteBuilder();
    unhandled = false;
    writeBody(bytes);
    if (unhandled) {
      unhandled = false;
      encode(bytes);
    }
    if (unhandled) {
      unhandled = false;
      readInto(bytes);
    }
    if (!unhandled) {
      return bytes.getBytes();
    }
    MessageBuffer message = new MessageBuffer();
    unhandled = false;
    marshal(message);
    if (!unhandled) {
      return message.toByteArray();
    }
    return body == null ? new byte[0] : body;
  }

  /** Parses the body once, through the subclass's parse hook. */
  protected void ensureParsed() {
    if (parsed) {
      return;
    }
    parsed = true;
    unhandled = false;
    readBody();
    if (unhandled) {
      unhandled = false;
      unmarshal();
    }
    if (unhandled) {
      unhandled = false;
      decode();
    }
    if (unhandled) {
      unhandled = false;
      readVersion();
    }
  }

  protected void ensureDecoded() {
    ensureParsed();
  }

  /** The fields now hold the packet: a body taken earlier is no longer parsed. */
  protected void markModified() {
    parsed = true;
  }

  // ---- hooks (a subclass overrides one writer and one parser)

  protected void writeBody(ByteBuilder out) {
    unhandled = true;
  }

  protected void encode(ByteBuilder out) {
    unhandled = true;
  }

  protected void readInto(DataBuffer out) {
    unhandled = true;
  }

  protected void marshal(MessageBuffer out) {
    unhandled = true;
  }

  protected void readBody() {
    unhandled = true;
  }

  protected void unmarshal() {
    unhandled = true;
  }

  protected void decode() {
    unhandled = true;
  }

  protected void readVersion() {
    unhandled = true;
  }

  // ---- body reading

  /** The next n body bytes as a big-endian number. */
  protected int readNumber(int n) {
    int value = 0;
    for (int i = 0; i < n; i++) {
      value = (value << 8) | (body[readPosition++] & 0xFF);
    }
    return value;
  }

  protected int readInt(int n) {
    return readNumber(n);
  }

  protected int readBits(int n) {
    return readNumber(n);
  }

  /** Appends the next n body bytes (all that is left for -1, at most what is left) to out. */
  protected void readData(DataBuffer out, int n) {
    int available = body.length - readPosition;
    int count = n < 0 || n > available ? available : n;
    out.write(body, readPosition, count);
    readPosition += count;
  }

  protected void readInto(ByteBuilder out, int n) {
    readData(out, n);
  }

  protected void readBytes(ByteBuilder out, int n) {
    readData(out, n);
  }

  protected void readBytes(MessageBuffer out, int n) {
    DataBuffer bytes = new DataBuffer();
    readData(bytes, n);
    out.append(bytes.getBytes(), bytes.size());
  }

  // ---- body writing

  protected void writeNumber(DataBuffer out, int value, int n) {
    for (int i = n - 1; i >= 0; i--) {
      out.write(new byte[] {(byte) (value >>> (8 * i))}, 1);
    }
  }

  protected void writeInt(DataBuffer out, int value, int n) {
    writeNumber(out, value, n);
  }

  protected void writeInt(MessageBuffer out, int value, int n) {
    DataBuffer bytes = new DataBuffer();
    writeNumber(bytes, value, n);
    out.append(bytes.getBytes(), n);
  }

  protected void writeString(MessageBuffer out, String value) {
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    out.append(bytes, bytes.length);
  }

  // ---- streamed bodies

  public boolean isStreamed() {
    return streamed;
  }

  public void setStreamed(boolean streamed) {
    this.streamed = streamed;
  }

  public boolean isLastPacket() {
    return lastPacket;
  }

  public void setLastPacket(boolean lastPacket) {
    this.lastPacket = lastPacket;
  }

  /** Smallest piece of body a streamed packet takes at a time. */
  public int getMinChunk() {
    return 1;
  }

  /** Reads up to n bytes of the streamed body into buffer; returns the count read. */
  protected int readBytes(byte[] buffer, int n) {
    int count = Math.min(n, getRemaining());
    System.arraycopy(body, readPosition, buffer, 0, count);
    readPosition += count;
    return count;
  }

  protected boolean hasMoreInput() {
    return getRemaining() > 0;
  }

  protected int getRemaining() {
    return body == null ? 0 : body.length - readPosition;
  }

  /** Passes processed bytes on as output. */
  protected void emit(byte[] bytes, int n) {
    emitted.write(bytes, n);
  }

  /** The bytes emitted so far; they are taken out. */
  public byte[] takeOutput() {
    byte[] bytes = emitted.getBytes();
    emitted.clear();
    return bytes;
  }

  protected void processInput() {
  }

  protected void flushBlocks() {
  }

  protected void finishEncryption() {
  }

  // ---- dump

  @Override
  public String toString() {
    TextBuffer dump = new TextBuffer();
    dump.append(subpacket ? "Subpacket type: " : "Packet tag: ").append(packetTag);
    if (critical) {
      dump.append(" (critical)");
    }
    output = dump;
    text = dump;
    dumpText = dump;
    builder = dump;
    return dump.getText();
  }
}
