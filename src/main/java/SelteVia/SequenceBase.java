package SelteVia;

import java.util.Vector;

/**
 * ASN.1 SEQUENCE OF / SET OF (see AbstractEncoder): the items are decoded with the element the
 * subclass creates (createItem, newRdnElement or createSignerInfo) until the contents end.
 * SequenceType and ItemSet are this base under the names their parts use.
 */
class SequenceBase extends AbstractEncoder {
  Vector items = new Vector();
  private AbstractEncoder current;

  public int size() {
    return items.size();
  }

  public Object get(int index) {
    return items.get(index);
  }

  protected AbstractEncoder createItem() {
    return newRdnElement();
  }

  protected AbstractEncoder newRdnElement() {
    return createSignerInfo();
  }

  protected AbstractEncoder createSignerInfo() {
    return new AbstractEncoder();
  }

  @Override
  void encodeElement(ResultWriter writer) {
    ResultWriter contents = new ResultWriter();
    for (int i = 0; i < items.size(); i++) {
      ((AbstractEncoder) items.get(i)).encodeElement(contents);
    }
    contents.wrap(tag);
    writer.write(contents.toByteArray());
  }

  @Override
  int decodeContents(byte[] buf, int pos) {
    // An item begun (its header read) is resumed first: with indefinite length its own 00 00 may be next.
    while (current != null && current.headerRead || !atEnd(buf, pos)) {
      if (pos >= buf.length) {
        return pos;
      }
      if (current == null) {
        current = createItem();
      }
      pos = current.parse(buf, pos);
      if (!current.decoded) {
        return pos;
      }
      items.add(current);
      current = null;
    }
    return finishDecode(buf, pos);
  }
}
