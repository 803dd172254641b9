/*
 * Encodes and decodes a DER SEQUENCE (tag 48, 0x30) of two fields: encode writes both into a
 * scratch writer, wraps them with the tag and appends the result, and decode reads them in order,
 * stopping at the first one not marked decoded.
 */
package SelteVia;

class DerSequence
  extends AbstractEncoder
{
  FieldWriter firstField = new FieldWriter();
  FieldWriter secondField = new FieldWriter();
  
  public DerSequence()
  {
    this.tag = 48;
  }
  
  @Override
  public void encode(ResultWriter output)
    throws BitStreamException
  {
    ResultWriter content = new ResultWriter();
    this.firstField.encode(content);
    this.secondField.encode(content);
    content.wrap(this.tag);
    output.write(content.toByteArray());
  }
  
  @Override
  protected int decode(byte[] data, int offset)
  {
    int position = this.firstField.decode(data, offset);
    if (!this.firstField.decoded) {
      return position;
    }
    position = this.secondField.decode(data, position);
    if (!this.secondField.decoded) {
      return position;
    }
    int end = finishDecode(data, position);
    return end;
  }
}
