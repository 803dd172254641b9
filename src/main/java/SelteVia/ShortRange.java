/*
 * Stores a start and end pair of shorts; setRange assigns both without checks and always returns
 * 0.
 */
package SelteVia;

public class ShortRange extends RecordBase {
	public static int MAX_LIMIT = 254;

	private short start;
	private short end;

	public int setRange(short start, short end) {
		this.start = start;
		this.end = end;

		return 0;
	}

	public short getStart() {
		return this.start;
	}

	public short getEnd() {
		return this.end;
	}
}
