package SelteVia;

/**
 * The Adler-32 checksum under the name the zlib writer uses.
 */
class RunningChecksum extends AdlerChecksum {
	public byte[] toBytes() {
		return digest();
	}
}
