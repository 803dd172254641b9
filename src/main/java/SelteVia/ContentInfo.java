package SelteVia;

/**
 * PKCS#7/CMS ContentInfo ::= SEQUENCE { contentType OID, content [0] EXPLICIT ANY OPTIONAL }. The
 * content is read as SignedData or EnvelopedData by its type, else kept raw.
 */
class ContentInfo extends AbstractEncoder {
  OidElement contentType = new OidElement();
  AbstractEncoder content;
  private ExplicitElement wrapper;

  ContentInfo() {
    tag = 0x30;
  }

  @Override
  int decodeContents(byte[] buf, int pos) {
    pos = contentType.parse(buf, pos);
    if (!contentType.decoded) {
      return pos;
    }
    if (wrapper == null) {
      if (atEnd(buf, pos)) {
        return finishDecode(buf, pos);
      }
      if ("1.2.840.113549.1.7.2".equals(contentType.id)) {
        content = new SignedData();
      } else if ("1.2.840.113549.1.7.3".equals(contentType.id)) {
        content = new EnvelopedData();
      } else {
        content = new AbstractEncoder();
      }
      wrapper = new ExplicitElement(0xA0, content);
    }
    pos = wrapper.parse(buf, pos);
    return wrapper.decoded ? finishDecode(buf, pos) : pos;
  }
}
