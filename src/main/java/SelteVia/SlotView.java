package SelteVia;

/**
 * A slot of a MemoryBuffer seen at an offset.
 */
class SlotView {
	private final MemoryBuffer memory;
	private final int offset;

	SlotView(MemoryBuffer memory, int offset) {
		this.memory = memory;
		this.offset = offset;
	}
}
