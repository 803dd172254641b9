package SelteVia;

import java.util.zip.Adler32;

/**
 * Adler-32 checksum (RFC 1950) of the bytes given to update; digest gives its four bytes
 * most significant first, as the zlib trailer holds them.
 */
class AdlerChecksum implements ByteChecksum {
	private final Adler32 adler = new Adler32();

	public void update(byte[] data, int offset, int length) {
		adler.update(data, offset, length);
	}

	public long getValue() {
		return adler.getValue();
	}

	public byte[] digest() {
		long value = getValue();
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}
}
