/*
 * Encodes and decodes a DER SEQUENCE of two required elements followed by an optional third.
 * encode writes the third only when it is marked present. decode reads the first two, then peeks
 * once at the next tag to decide whether the third is there, and headerRead keeps that answer for
 * later calls on the same object.
 */
package SelteVia;

class OptionalDerSequence
  extends AbstractRecordEncoder
{
  LeadingElement firstElement = new LeadingElement();
  MainElement secondElement = new MainElement();
  OptionalElement optionalElement = new OptionalElement();
  private boolean headerRead = false;
  
  public OptionalDerSequence()
  {
    this.tag = 48;
  }
  
  @Override
  public void encode(RecordWriter output)
    throws Pop3Exception
  {
    RecordWriter content = new RecordWriter();
    this.firstElement.encode(content);
    this.secondElement.encode(content);
    if (this.optionalElement.isPresent()) {
      this.optionalElement.encode(content);
    }
    content.wrap(this.tag);
    output.write(content.toByteArray());
  }
  
  @Override
  protected int decode(byte[] data, int offset)
  {
    int position = this.firstElement.decode(data, offset);
    if (!this.firstElement.decoded) {
      return position;
    }
    position = this.secondElement.decode(data, position);
    if (!this.secondElement.decoded) {
      return position;
    }
    if (!this.headerRead)
    {
      // With no byte left after the second element, it returns without setting headerRead, so a
      // later call peeks again.
      if (position >= data.length) {
        return position;
      }
      readHeader(data, position);
    }
    if (this.optionalElement.isPresent()) {
      position = this.optionalElement.decode(data, position);
    }
    int end = finishDecode(data, position);
    return end;
  }
  
  private void readHeader(byte[] data, int offset)
  {
    // A SEQUENCE tag (0x30) marks the optional element as present.
    if (readTag(data, offset) == 48) {
      this.optionalElement.setPresent(true);
    }
    this.headerRead = true;
  }
}
