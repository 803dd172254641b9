package SelteVia;

/**
 * Base of the pull-style compressors: input given with setInput waits in buffer
 * (bufferPos..bufferLimit), encode turns it into compressed bytes gathered in bitSink and hands
 * them out with emit. finish marks the input complete, so the encoder ends its stream.
 */
abstract class EncoderBase {
	protected BitOutputBuffer bitSink;
	protected int state;
	/** Input bytes taken from the buffer so far. */
	protected long position;
	protected byte[] buffer;
	protected int bufferPos;
	protected int bufferLimit;
	protected boolean lastInput;

	public abstract int encode(byte[] dest, int pos, int count) throws ErrorFormatter;

	public void reset() {
		bitSink.reset();
		bufferPos = 0;
		bufferLimit = 0;
		lastInput = false;
	}

	public void setInput(byte[] data, int offset, int length) {
		if (bufferLimit - bufferPos + length > buffer.length) {
			byte[] larger = new byte[bufferLimit - bufferPos + length];
			System.arraycopy(buffer, bufferPos, larger, 0, bufferLimit - bufferPos);
			buffer = larger;
		} else {
			System.arraycopy(buffer, bufferPos, buffer, 0, bufferLimit - bufferPos);
		}
		bufferLimit -= bufferPos;
		bufferPos = 0;
		System.arraycopy(data, offset, buffer, bufferLimit, length);
		bufferLimit += length;
	}

	public void finish() {
		lastInput = true;
	}

	/** Next input byte, -1 at the end of the input, -2 when more input may follow. */
	int nextInput() {
		if (bufferPos < bufferLimit) {
			position++;
			return buffer[bufferPos++] & 0xFF;
		}
		return lastInput ? -1 : -2;
	}

	protected int emit(byte[] dest, int pos, int count) {
		return bitSink.read(dest, pos, count);
	}
}
