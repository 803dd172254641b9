package SelteVia;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that inflates the raw deflate data read from source with an InflaterEngine.
 * Subclasses read the framing around it: verifyChecksum runs at the end of the deflate data and
 * reads the trailer with readTrailer.
 */
public abstract class InflatingInputStream extends InputStream {
	protected InputStream source;
	protected InflaterEngine engine;
	/** Compressed bytes read from source. */
	protected long bytesRead = 0;
	private byte[] inputBuffer;
	private boolean ended = false;

	protected InflatingInputStream(InputStream source, InflaterEngine engine, int bufferSize) {
		this.source = source;
		this.engine = engine;
		this.inputBuffer = new byte[bufferSize];
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
	}

	@Override
	public int read(byte[] data, int offset, int length) throws IOException {
		if (ended) return -1;
		if (length == 0) return 0;
		while (true) {
			int n = engine.inflate(data, offset, length);
			if (n > 0) return n;
			if (engine.isFinished()) {
				ended = true;
				verifyChecksum();
				return -1;
			}
			int count = source.read(inputBuffer, 0, inputBuffer.length);
			if (count == -1) {
				engine.failEarlyEnd();
				continue;
			}
			bytesRead += count;
			engine.setInput(inputBuffer, 0, count);
		}
	}

	/** Checks the trailer once the deflate data has ended; this base has none. */
	protected void verifyChecksum() throws IOException {
	}

	/** The length bytes after the deflate data: first those left in the engine, then from source. */
	protected byte[] readTrailer(int length) throws IOException {
		byte[] left = engine.drainBytes(length);
		byte[] trailer = new byte[length];
		System.arraycopy(left, 0, trailer, 0, left.length);
		int got = left.length;
		while (got < length) {
			int n = source.read(trailer, got, length - got);
			if (n == -1) throw new EOFException("The stream ends before its trailer.");
			got += n;
			bytesRead += n;
		}
		return trailer;
	}

	@Override
	public void close() throws IOException {
		source.close();
	}
}
