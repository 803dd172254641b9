/*
 * Encodes the request and response codecs, in that order, into a nested buffer tagged 48 and
 * appends it to the outer buffer. decode reads the nested buffer and its header, then the two
 * codecs in the same order, so the order in both methods must match.
 */
package SelteVia;

class RequestEnvelopeCodec extends StructuredBase {
  ElementCodec requestCodec = new ElementCodec();
  ElementCodec responseCodec = new ElementCodec();

  public RequestEnvelopeCodec() {
    this.tag = 48;
  }

  @Override
  public void encode(MessageBuffer buff) {
    MessageBuffer metaBuff = new MessageBuffer();
    this.requestCodec.encode(metaBuff);
    this.responseCodec.encode(metaBuff);
    metaBuff.setTag(this.tag);
    buff.append(metaBuff.getBuffer(), metaBuff.getStart(), metaBuff.getLength(), metaBuff.getTag());
  }

  @Override
  public void decode(MessageBuffer buff) {
    MessageBuffer metaBuff = buff.readNested();
    this.readHeader(metaBuff);
    this.requestCodec.decode(metaBuff);
    this.responseCodec.decode(metaBuff);
    metaBuff.finish();
  }
}
