/*
 * Encodes and parses a composite field made of a header, body and trailer sub-codec, always in
 * that order.
 */
package SelteVia;

/** A codec that invokes other codecs in sequence. */
class ChainedCodec3 extends FieldBase {
	HeaderField headerCodec = new HeaderField();
	BodyField bodyCodec = new BodyField();
	TrailerField trailerCodec = new TrailerField();
	
	public ChainedCodec3() { tag = 0x30; }
	
	@Override
	public void writeTo(ResultWriter b) throws HttpErrorException {
		// The children are encoded into a separate writer and then tagged there, and the result is
		// copied into b in one write.
		ResultWriter b2 = new ResultWriter();
		headerCodec.writeTo(b2);
		bodyCodec.writeTo(b2);
		trailerCodec.writeTo(b2);
		b2.writeTag(tag);
		b.write(b2.toByteArray());
	}

	@Override
	protected int scanBlock(byte[] bytes, int curpos) {
		curpos = headerCodec.parse(bytes, curpos);
		// Parsing stops at the first incomplete part and returns the position reached; finishScan
		// runs only after all three parts are complete.
		if (!headerCodec.complete) return curpos;

		curpos = bodyCodec.parse(bytes, curpos);
		if (!bodyCodec.complete) return curpos;

		curpos = trailerCodec.parse(bytes, curpos);
		if (!trailerCodec.complete) return curpos;

		return finishScan(bytes, curpos);
	}
}
