/*
 * Writes and parses a record made of two parts in a fixed order: a fixed-length parameter block,
 * then a terminal part. Writing serializes both parts into a scratch buffer, wraps that buffer
 * with a tag using lineLength (48 unless changed), and copies the bytes to the output.
 */
package SelteVia;

class CompoundMapCodec extends AbstractEncoder {
	FixedLengthParamWriter sequence;
	TerminalReader tail;
	
	public CompoundMapCodec() {
		super();
		this.sequence = new FixedLengthParamWriter();
		this.tail = new TerminalReader();
		this.lineLength = 48;
	}
	
	@Override
	public void write(ByteOutput output) throws BitStreamException {
		ByteOutput encoder = new ByteOutput();
		this.sequence.writeTo(encoder);
		this.tail.writeTo(encoder);
		encoder.wrapWithTag(this.lineLength);
		output.write(encoder.toByteArray());
	}
	
	@Override
	protected int scanBytes(byte[] bytes, int offset) {
		offset = this.sequence.parse(bytes, offset);
		// Parsing stops at the first incomplete part and returns the offset reached, so the tail
		// never starts before the parameter block is complete.
		if (!this.sequence.complete) {
			return offset;
		} else {
			offset = this.tail.parse(bytes, offset);
			if (!this.tail.complete) {
				return offset;
			} else {
				return this.parseRemainder(bytes, offset);
			}
		}
	}
}
