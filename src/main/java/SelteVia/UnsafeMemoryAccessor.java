package SelteVia;

/**
 * A <code>MemoryAccessor</code> backed by <code>ByteUtil</code>.
 */
class UnsafeMemoryAccessor extends MemoryAccessor {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void putBytes(final long memoryScope, final byte[] source, final int sourceOffset, final int count) {
		ByteUtil.putLong(memoryScope, source, sourceOffset, count);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long readLong(final byte[] memory, final int offset, final int countLimit) {
		return ByteUtil.getLong(memory, offset, countLimit);
	}
}
