/*
 * Writes its value as a fixed four-bit field to the given ResultWriter.
 */
package SelteVia;

class FixedLengthParamWriter extends AbstractEncoder {
  public FixedLengthParamWriter() {
    this.size = 4;
  }

  @Override
  public void writeTo(ResultWriter buff) throws BitStreamException {
    buff.writeBits(this.value, this.size);
  }
}
