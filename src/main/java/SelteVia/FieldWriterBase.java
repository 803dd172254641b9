package SelteVia;

/**
 * Primitive ASN.1 element (see AbstractEncoder) held as fieldName, its contents, and fieldType,
 * its tag; FieldWriter writes them through write.
 */
class FieldWriterBase extends AbstractEncoder {
  byte[] fieldName = new byte[0];
  int fieldType;

  @Override
  void encodeElement(ResultWriter writer) {
    write(writer);
  }

  @Override
  public void write(ResultWriter writer) {
    writer.writeField(fieldName, fieldType);
  }

  @Override
  void setContents(byte[] contents) {
    super.setContents(contents);
    fieldName = contents;
    fieldType = tag;
  }
}
