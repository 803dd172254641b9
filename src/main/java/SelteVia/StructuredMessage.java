/*
 * Encodes a header then a body into a nested buffer and copies it into the outer buffer; decode
 * takes a slice, skips its preamble and reads header then body in that order.
 */
package SelteVia;

/**
 *  Message made of a header and a body, encoded through a nested buffer.
 */
class StructuredMessage extends StructuredBase
{
  MessageHeader header = new MessageHeader();
  MessageBody body = new MessageBody();

  public StructuredMessage()
  {
    type = 48;
  }

  @Override
  public void encode(MessageBuffer buffer) throws ErrorFormatter
  {
    MessageBuffer zbuffer = new MessageBuffer();

    header.encode(zbuffer);
    body.encode(zbuffer);
    zbuffer.finish();

    buffer.write(zbuffer.getBytes(), zbuffer.getOffset(), zbuffer.getLength(), zbuffer.getCount());
  }

  @Override
  public void decode(MessageBuffer buffer) throws ErrorFormatter
  {
    MessageBuffer zbuffer = buffer.slice();

    skipPreamble(zbuffer);

    header.decode(zbuffer);
    body.decode(zbuffer);

    zbuffer.release();

  }
}
