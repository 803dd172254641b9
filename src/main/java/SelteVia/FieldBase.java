package SelteVia;

/**
 * ASN.1 element base (see AbstractEncoder) with the field names its parts use: tagNumber and code
 * for the tag a subclass writes, type and width for a string value and its tag.
 */
class FieldBase extends AbstractEncoder {
  int tagNumber;
  int code;
  String type;
  int width;

  @Override
  void setContents(byte[] contents) {
    super.setContents(contents);
    type = new String(contents, java.nio.charset.StandardCharsets.UTF_8);
  }
}
