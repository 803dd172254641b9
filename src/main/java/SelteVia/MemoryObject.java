package SelteVia;

/**
 * An object that lives in a MemoryBuffer at an address.
 */
class MemoryObject {
	private final MemoryBuffer memory;
	private final int address;

	MemoryObject(MemoryBuffer memory, int address) {
		this.memory = memory;
		this.address = address;
	}

	public int getAddress() {
		return address;
	}
}
