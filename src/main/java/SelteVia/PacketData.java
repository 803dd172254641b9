/*
 * Serializes its public fields in a fixed order: version, header length and bytes, flags, payload
 * length and bytes, then signature length and bytes.
 */
package SelteVia;

class PacketData
{
  public int version = 0;
  public byte[] header;
  public int flags = 0;
  public byte[] payload;
  public byte[] signature;
  
  public byte[] encode()
  {
    ByteWriter writer = new ByteWriter();
    writer.writeInt(this.version);
    // A null array is written as length 0 with no bytes, the same as an empty one.
    int headerLength = this.header == null ? 0 : this.header.length;
    writer.writeInt(headerLength);
    if (headerLength > 0) {
      writer.writeBytes(this.header);
    }
    writer.writeInt(this.flags);
    int payloadLength = this.payload == null ? 0 : this.payload.length;
    writer.writeInt(payloadLength);
    if (payloadLength > 0) {
      writer.writeBytes(this.payload);
    }
    int signatureLength = this.signature == null ? 0 : this.signature.length;
    writer.writeInt(signatureLength);
    if (signatureLength > 0) {
      writer.writeBytes(this.signature);
    }
    return writer.toByteArray();
  }
}
