/*
 * Encodes and decodes a sequence tagged 0x30 holding a header, a body and an optional trailer.
 * Encoding writes the fields into a separate buffer, wraps it with the tag and appends it to the
 * output; decoding opens the sequence, reads the fields in the same order and decides the trailer
 * from the next tag.
 */
package SelteVia;

class FrameCodec extends StructuredBase {
	HeaderField header = new HeaderField();
	BodyField body = new BodyField();
	TrailerField trailer = new TrailerField();

	public FrameCodec() {
		tag = 0x30;
	}

	@Override
	public void encode(MessageBuffer out) throws ErrorFormatter {
		MessageBuffer inner = new MessageBuffer();

		header.encode(inner);
		body.encode(inner);
		if (trailer.isPresent()) {
			trailer.encode(inner);
		}

		// Wrapping happens only after every field is written, so the tag encloses their complete
		// content.
		inner.wrap(tag);
		out.append(inner.getBuffer(), inner.getOffset(), inner.getLength(), inner.getUnusedBits());
	}

	@Override
	public void decode(MessageBuffer in) throws ErrorFormatter {
		MessageBuffer inner = null;

		inner = in.readSequence();
		readHeader(inner);
		header.decode(inner);
		body.decode(inner);

		// the optional trailer is present when the next tag is 0x30
		if (inner.peekTag() == 0x30) {
			trailer.setPresent(true);
			trailer.decode(inner);
		} else {
			trailer.setPresent(false);
		}

		inner.endSequence();
	}
}
