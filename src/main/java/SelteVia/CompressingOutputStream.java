package SelteVia;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

/**
 * Output stream that deflates what is written to it onto target (raw deflate, RFC 1951, by
 * java.util.zip.Deflater). Subclasses frame the data: writeHeader runs before the first byte,
 * writeTrailer after the last, on close.
 */
public abstract class CompressingOutputStream extends OutputStream {
	protected final Target target;
	private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
	private final byte[] buffer = new byte[4096];
	private boolean started = false;
	private boolean closed = false;

	/** The underlying stream, written in slices. */
	protected static class Target {
		final OutputStream out;

		Target(OutputStream out) {
			this.out = out;
		}

		public void writeBytes(byte[] data, int offset, int length) throws IOException {
			out.write(data, offset, length);
		}
	}

	protected CompressingOutputStream(OutputStream out) {
		this.target = new Target(out);
	}

	protected abstract void writeHeader() throws IOException;

	protected abstract void writeTrailer() throws IOException;

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] data, int offset, int len) throws IOException {
		if (closed) throw new IOException("The stream is closed.");
		start();
		deflater.setInput(data, offset, len);
		while (!deflater.needsInput()) drain();
	}

	@Override
	public void close() throws IOException {
		if (closed) return;
		try {
			start();
			deflater.finish();
			while (!deflater.finished()) drain();
			writeTrailer();
		} finally {
			closed = true;
			deflater.end();
			target.out.close();
		}
	}

	private void start() throws IOException {
		if (!started) {
			writeHeader();
			started = true;
		}
	}

	private void drain() throws IOException {
		int n = deflater.deflate(buffer);
		target.writeBytes(buffer, 0, n);
	}
}
