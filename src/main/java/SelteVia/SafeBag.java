package SelteVia;

/**
 * PKCS#12 SafeBag ::= SEQUENCE { bagId OID, bagValue [0] EXPLICIT ANY, bagAttributes SET OF
 * PKCS12Attribute OPTIONAL }; the value and attributes are kept as read.
 */
class SafeBag extends StructuredBase {
  OidElement bagId = new OidElement();
  AbstractEncoder bagValue = new AbstractEncoder();
  AbstractEncoder bagAttributes = new AbstractEncoder();

  SafeBag() {
    tag = 0x30;
    bagAttributes.setPresent(false);
  }

  @Override
  public void encode(MessageBuffer buffer) {
    MessageBuffer contents = new MessageBuffer();
    bagId.encode(contents);
    bagValue.encode(contents);
    if (bagAttributes.isPresent()) {
      bagAttributes.encode(contents);
    }
    buffer.append(contents.getBuffer(), 0, contents.getLength(), tag);
  }

  @Override
  public void read(MessageBuffer buffer) {
    MessageBuffer contents = buffer.openChild();
    readHeader(contents);
    bagId.decode(contents);
    bagValue.decode(contents);
    bagAttributes.setPresent(!contents.isAtEnd());
    if (bagAttributes.isPresent()) {
      bagAttributes.decode(contents);
    }
  }
}
