package SelteVia;

/** Context-tagged [n] EXPLICIT element: a wrapper whose contents are one inner element. */
class ExplicitElement extends AbstractEncoder {
  final AbstractEncoder inner;

  ExplicitElement(int tag, AbstractEncoder inner) {
    this.tag = tag;
    this.inner = inner;
  }

  @Override
  void encodeElement(ResultWriter writer) {
    ResultWriter contents = new ResultWriter();
    inner.encodeElement(contents);
    contents.wrap(tag);
    writer.write(contents.toByteArray());
  }

  @Override
  int decodeContents(byte[] buf, int pos) {
    pos = inner.parse(buf, pos);
    return inner.decoded ? finishDecode(buf, pos) : pos;
  }
}
