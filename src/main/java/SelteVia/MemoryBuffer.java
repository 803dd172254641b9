package SelteVia;

/**
 * Memory of 16-bit cells held in a byte array: a char takes one cell, a long (an address) four.
 */
class MemoryBuffer {
	private final byte[] bytes;
	private final MemoryAccessor accessor;

	MemoryBuffer(int cells, MemoryAccessor accessor) {
		this.bytes = new byte[cells * 2];
		this.accessor = accessor;
	}

	public char readChar(int cell) {
		return (char) accessor.readLong(bytes, cell * 2, 2);
	}

	public void writeChar(int cell, char value) {
		accessor.putBytes(value, bytes, cell * 2, 2);
	}

	public long readLong(int cell) {
		return accessor.readLong(bytes, cell * 2, 8);
	}

	public void writeLong(int cell, long value) {
		accessor.putBytes(value, bytes, cell * 2, 8);
	}
}
