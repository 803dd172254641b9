package SelteVia;

/**
 * Reads and writes integers of count bytes in a byte array standing for memory.
 */
abstract class MemoryAccessor {
	public abstract void putBytes(long value, byte[] memory, int offset, int count);

	public abstract long readLong(byte[] memory, int offset, int countLimit);
}
