/*
 * Declares a byte output contract: toggling output, writing byte ranges, single bytes and strings,
 * flushing, closing, resetting, and reporting support and emptiness.
 */
package SelteVia;

import java.io.IOException;

interface ByteSink3 {
	void setEnabled(boolean value);

	void writeBytes(byte data[], int offset, int length) throws IOException;

	void writeByte(int c) throws IOException;

	void flush() throws IOException;

	void close() throws IOException;

	void writeString(String s) throws IOException;

	boolean isSupported(String s) throws IOException;

	void reset() throws IOException;

	boolean isEmpty();
}
