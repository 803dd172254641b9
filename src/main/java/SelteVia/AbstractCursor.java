package SelteVia;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the engine's cursors: the resource the rows come from, their columns, and a
 * position. Rows may be held in memory (setRows); subclasses that read elsewhere override next,
 * previous, absolute and formatValue.
 */
public abstract class AbstractCursor implements RowCursor {
	protected AbstractResource resource;
	protected GoogleBigQueryConnectionBase connection;
	protected AttributeType[] columns;
	protected List<Object[]> rows = new ArrayList<Object[]>();
	protected int position = -1;
	protected int updateCount = -1;
	private boolean closed;

	protected AbstractCursor() {
	}

	protected AbstractCursor(AbstractResource resource, GoogleBigQueryConnectionBase connection, AttributeType[] columns) {
		this.resource = resource;
		this.connection = connection;
		this.columns = columns;
	}

	public AbstractResource getResource() {
		return resource;
	}

	public void setRows(List<Object[]> rows) {
		this.rows = rows;
	}

	public AttributeType[] getColumns() throws Exception {
		return columns == null ? new AttributeType[0] : columns;
	}

	public void registerListener(Visitor2 visitor) {
	}

	public void visit(Visitor2 visitor) {
	}

	public boolean atEnd() throws SqlException {
		return position >= getCount();
	}

	public boolean hasPending() throws SqlException {
		return position + 1 < getCount();
	}

	public boolean skipTo(int position) throws SqlException {
		if (position < 0 || position >= getCount())
			return false;
		this.position = position;
		return true;
	}

	public int availableRows() {
		return rows.size() - position - 1;
	}

	public int getCount() {
		return rows.size();
	}

	public boolean next() throws Exception {
		if (position >= getCount())
			return false;
		position++;
		return position < getCount();
	}

	public boolean previous() throws Exception {
		if (position < 0)
			return false;
		position--;
		return position >= 0;
	}

	/** Moves to the given row (0-based). */
	public boolean moveTo(int row) throws Exception {
		return absolute(row);
	}

	public boolean absolute(int row) throws Exception {
		return skipTo(row);
	}

	public int getRow() throws SqlException {
		return position + 1;
	}

	/** The 0-based position of the current row. */
	public int getRowIndex() throws SqlException {
		return position;
	}

	public Object getValue(int index) throws SqlException {
		return formatValue(index, -1, 0);
	}

	public Object getValue(int index, int type) throws Exception {
		return formatValue(index, type, 0);
	}

	public Object getObject(int index) throws Exception {
		return getValue(index);
	}

	/** The value of the current row's column index, as stored (type -1), as text (12) or converted to the java.sql.Types type. */
	protected Object formatValue(int index, int formatType, int options) throws SqlException {
		if (position < 0 || position >= rows.size())
			throw new SqlException("Cursor", ErrorFactory.localize("The cursor is not positioned on a row."));
		Object value = rows.get(position)[index];
		if (formatType == -1 || value == null)
			return value;
		if (formatType == 12)
			return ValueConverter.toText(value, null);
		return ValueConverter.convert(ValueConverter.toText(value, null), formatType, options);
	}

	public int getUpdateCount() throws Exception {
		return updateCount;
	}

	public void close() throws Exception {
		closed = true;
	}

	public boolean isClosed() {
		return closed;
	}

	public AbstractCursor duplicate() throws Exception {
		return copy();
	}

	public AbstractCursor copy() throws Exception {
		throw new SqlException("Cursor", ErrorFactory.localize("The cursor cannot be copied."));
	}

	protected void copyTo(AbstractCursor copy) {
		copy.resource = resource;
		copy.connection = connection;
		copy.columns = columns;
		copy.rows = rows;
		copy.position = position;
		copy.updateCount = updateCount;
	}
}
