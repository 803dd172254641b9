package SelteVia;

/**
 * ASN.1 SEQUENCE of named parts in order (see AbstractEncoder). A part with an optional tag is
 * read only when the next element has that tag, and written only when present.
 */
class SequenceFields extends AbstractEncoder {
  private AbstractEncoder[] parts = new AbstractEncoder[0];
  private int[] optionalTags = new int[0];
  private int step;
  private boolean stepChecked;

  SequenceFields() {
    tag = 0x30;
  }

  /** Sets the parts; optionalTags[i] is the tag of an optional part, 0 for a required one. */
  void setParts(AbstractEncoder[] parts, int[] optionalTags) {
    this.parts = parts;
    this.optionalTags = optionalTags;
  }

  @Override
  void encodeElement(ResultWriter writer) {
    ResultWriter contents = new ResultWriter();
    for (int i = 0; i < parts.length; i++) {
      if (parts[i].isPresent()) {
        parts[i].encodeElement(contents);
      }
    }
    contents.wrap(tag);
    writer.write(contents.toByteArray());
  }

  @Override
  int decodeContents(byte[] buf, int pos) {
    for (; step < parts.length; step++, stepChecked = false) {
      AbstractEncoder part = parts[step];
      if (optionalTags[step] != 0 && !stepChecked) {
        if (atEnd(buf, pos)) {
          part.setPresent(false);
          continue;
        }
        if (pos >= buf.length) {
          return pos;
        }
        part.setPresent(readTag(buf, pos) == optionalTags[step]);
        stepChecked = true;
        if (!part.isPresent()) {
          continue;
        }
      }
      pos = part.parse(buf, pos);
      if (!part.decoded) {
        return pos;
      }
    }
    return finishDecode(buf, pos);
  }
}
