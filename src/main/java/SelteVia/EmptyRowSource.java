/*
 * Cursor that yields no rows: atEnd, hasPending and skipTo always return false and availableRows
 * is 0, while it still reports the count and column list it was built with.
 */
package SelteVia;

import java.util.List;

public class EmptyRowSource extends AbstractCursor {

	/**
	 * Leaves the column list null.
	 */
	protected EmptyRowSource(int count) {
		this(null, count);
	}

	protected EmptyRowSource(List<Column> rows, int count) {
		this.rows = rows;
		this.count = count;
	}

	@Override
	public void visit(Visitor2 visitor) {
	}

	@Override
	public boolean atEnd() throws SqlException {
		return false;
	}

	@Override
	public boolean hasPending() throws SqlException {
		return false;
	}

	@Override
	public boolean skipTo(int position) throws SqlException {
		return false;
	}

	@Override
	public int availableRows() {
		return 0;
	}

	@Override
	public int getCount() {
		return this.count;
	}

	List<Column> getRows() {
		return this.rows;
	}

	@Override
	public AbstractCursor duplicate() throws Exception {
		// The copy is built from the rows and count; copyTo is what carries anything further.
		EmptyRowSource other = new EmptyRowSource(this.rows, this.count);
		copyTo(other);
		return other;
	}

	private int count;

	private List<Column> rows;
}
