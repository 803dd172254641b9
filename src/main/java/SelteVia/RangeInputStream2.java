/*
 * Exposes only length bytes of a wrapped stream, starting at offset; a length of -1 leaves reads
 * unbounded. The constructor skips ahead, and any error there is raised by the first read.
 */
package SelteVia;

import java.io.IOException;
import java.io.InputStream;

class RangeInputStream2 extends InputStream {

	private InputStream realInputStream;
	private long nBytesAvailable;
	private IOException e = null;
	private boolean closeRealOnClose = true;

	RangeInputStream2(InputStream realInputStream, long offset, long length,
			boolean closeRealOnClose) {
		this.realInputStream = realInputStream;
		try {
			// skip may return 0 before the end, so a single read() tests for end of stream and
			// advances one byte. Stopping early leaves a non-zero remainder, which is recorded as
			// an error.
			long remaining = offset;
			while (remaining > 0) {
				long skipped = realInputStream.skip(remaining);
				if (skipped <= 0) {
					if (realInputStream.read() == -1) {
						break;
					}
					skipped = 1;
				}
				remaining -= skipped;
			}
			// Skip failures are kept and thrown from read instead of from the constructor.
			if (remaining != 0) {
				this.e = new IOException();
			}
		} catch (IOException e) {
			this.e = e;
		}
		this.nBytesAvailable = length;
		this.closeRealOnClose = closeRealOnClose;
	}

	@Override
	public int read() throws IOException {
		if (e != null) {
			throw e;
		}
		if (nBytesAvailable == -1) {
			return realInputStream.read();
		} else if (nBytesAvailable > 0) {
			--nBytesAvailable;
			return realInputStream.read();
		} else {
			return -1;
		}
	}

	@Override
	public void close() throws IOException {
		// The wrapped stream is closed only if the caller asked for that.
		if (closeRealOnClose) {
			realInputStream.close();
		}
	}

}
