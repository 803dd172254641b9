package SelteVia;

/**
 * Tagged primitive ASN.1 element (see AbstractEncoder) set up by init/configure(type id, tag,
 * constructed); toString shows the type and contents length in output.
 */
class ColumnType extends AbstractEncoder {
  int typeId;
  boolean constructed;
  int valueType;
  int scale;
  int type;
  int kind;
  TextBuffer output = new TextBuffer();

  void init(int typeId, int tag, boolean constructed) {
    this.typeId = typeId;
    this.tag = tag;
    this.constructed = constructed;
  }

  void configure(int typeId, int tag, boolean constructed) {
    init(typeId, tag, constructed);
  }

  public byte[] getData() {
    return data;
  }

  public int getLength() {
    return contentLength;
  }

  @Override
  public String toString() {
    output = new TextBuffer();
    output.append("Tag: ").append(tag).append(", Length: ").append(getLength());
    return output.getText();
  }
}
