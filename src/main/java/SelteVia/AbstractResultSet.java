package SelteVia;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * An abstract implementation of any function used by all ResultSet objects.
 */
public abstract class AbstractResultSet {

	/**
	 * Owning statement
	 */
	protected ResultStatement statement;

	/**
	 * Data access object
	 */
	protected RowCursor cursor;
	
	/**
	 * May be null; then isClosed uses the local flag and getDataConnection returns null.
	 */
	protected ConnectionWrapper connection;
	/**
	 * Describes only the most recent getValue call.
	 */
	private boolean wasNull = false;

	// Column informations
	private int columnCount = 0;

	// Navigation informations
	private int rowIndex;
	/**
	 * 0 means no limit. rowIndex is -1 before the first row and after close().
	 */
	private int maxRows;

	// Other informations
	private boolean closed = false;
	/**
	 * Lower-cased display name to zero-based column position; the first column wins on duplicate
	 * names.
	 */
	private java.util.Hashtable<String, Integer> columnIndexMap = null;

	// Update row informations
	private RowCache rowCache;
	/**
	 * Values set by the update methods for the current row only; null when nothing is pending.
	 */
	private PendingRowValues pendingUpdate;
	/**
	 * Result columns read once at construction; the update, reload and index checks rely on this
	 * order.
	 */
	private ColumnDefinition[] columns;

	/**
	 * Constructs an instance of <code>AbstractResultSet</code> object.
	 * 
	 * @param cursor
	 *            data access object
	 * @param connection
	 *            connection object
	 */
	public AbstractResultSet(RowCursor cursor, ConnectionWrapper connection)
			throws SQLException {
		// Navigation buffer before iterating
		this.resetPosition();
		// The cursor must be assigned before initColumnIndex, which reads the columns from it.
		// maxRows stays 0, meaning no limit, until setStatement is called.
		this.cursor = cursor;
		this.connection = connection;

		// Pre-initialize ResultSetMetaData
		this.initColumnIndex();

		// Columns are fetched again and kept for the update and reload queries. Any cursor failure
		// is wrapped as a DriverException.
		try {
			// cache columns
			columns = this.cursor.getColumns();
		} catch (final Exception ex) {
			throw new DriverException(ErrorFormatter.format(ex));
		}
	}

	/**
	 * Reset all internal position data.
	 */
	private void resetPosition() {
		this.rowIndex = -1;
		this.maxRows = 0;
	}

	/**
	 * Moves the cursor to the given row number in this ResultSet object.
	 * 
	 * @param row
	 *            the number of the row to which the cursor should move
	 * @return true if the cursor is on the result set; false otherwise
	 */
	public boolean absolute(int row) throws SQLException {
		try {
			// JDBC rows are one-based and the cursor is zero-based: absolute(1) moves the cursor
			// to 0. The stored index changes only when the move succeeds.
			if (!this.cursor.moveTo(row - 1)) {
				return false;
			}

			rowIndex = row - 1;
			// Pending updates belong to the row they were made on and are dropped on a successful
			// move.
			clearUpdateRow();
			return true;

		} catch (final Exception ex) {
			throw new DriverException(ErrorFormatter.format(ex));
		}
	}

	/**
	 * Not supported yet.
	 */
	public void afterLast() throws SQLException {
	}

	/**
	 * Not supported yet.
	 */
	public void beforeFirst() throws SQLException {
	}

	/**
	 * Not supported yet.
	 */
	public void cancelRowUpdates() throws SQLException {
	}

	/**
	 * Not supported yet.
	 */
	public void clearWarnings() throws SQLException {
	}

	/**
	 * Releases this ResultSet object's underlying data cursor and its database
	 * and JDBC resources immediately instead of waiting for this to happen when
	 * it is automatically closed.
	 */
	public void close() throws SQLException {
		try {
			// Release cursor
			this.cursor.close();

		} catch (final Exception ex) {
			throw new DriverException(ErrorFormatter.format(ex));

		} finally {
			// Runs even when closing the cursor throws, so the result set is always marked closed
			// with no current row.
			this.rowIndex = -1;
			this.closed = true;
		}
	}

	/**
	 * Not supported yet.
	 */
	public void deleteRow() throws SQLException {
	}

	/**
	 * Maps the given column label to its column index.
	 * 
	 * @param columnLabel
	 *            the label of the column
	 * @return the column index of the given column name
	 */
	public int findColumn(String columnLabel) throws SQLException {
		// initColumnIndex always creates the map, so after construction this branch is not taken.
		if (this.columnIndexMap == null) {
			return -1;
		}
		// Labels are matched case-insensitively because the map keys are lower-cased display
		// names. A null label throws NullPointerException.
		Integer columnIndex = this.columnIndexMap.get(columnLabel.toLowerCase());

		if (columnIndex == null) {
			columnIndex = -1;

		} else {
			// The map stores zero-based positions. For columns "ID" and "Name", findColumn("NAME")
			// finds 1 and returns 2.
			columnIndex++; // Add (+1) back
		}

		// Unknown labels reach here as -1 and are rejected with an error, never returned.
		if (columnIndex > 0 && columnIndex <= this.columnCount) {
			return columnIndex;

		} else {
			throw new DriverException(ErrorFactory2.format("Invalid column name '{0}'.", columnLabel));
		}
	}

	/**
	 * Not yet support
	 */
	public boolean first() throws SQLException {
		return false;
	}

	/**
	 * Not yet support
	 */
	public Array getArray(int i) throws SQLException {
		throw new DriverException(ErrorFactory2.format("getArray(int i) is not supported."));
	}

	/**
	 * Not yet support
	 */
	public Array getArray(String colName) throws SQLException {
		throw new DriverException(ErrorFactory2.format("getArray(String colName) is not supported."));
	}

	/**
	 * Not support
	 */
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		throw new DriverException(ErrorFactory2.format("getAsciiStream(int columnIndex) is not supported."));
	}

	/**
	 * Not support
	 */
	public InputStream getAsciiStream(String columnName) throws SQLException {
		throw new DriverException(ErrorFactory2.format("getAsciiStream(String columnName) is not supported."));
	}

	/**
	 * @see SelteVia.AbstractResultSet#getBigDecimal(int, int)
	 */
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		// The scale comes from the metadata for any non-negative index; 255 is used only for
		// negative indexes.
		int scales = 255;
		if (columnIndex > -1) {
			scales = getMetaData().getScale(columnIndex);
		}
		
		return this.getBigDecimal(columnIndex, scales);
	}

	/**
	 * The numeric value is converted to a BigDecimal object with the specified
	 * precision.
	 * 
	 * @param columnIndex
	 *            the first column is 1, the second is 2, ... (int)
	 * @param scales
	 *            the number of digits to the right of the decimal point (int)
	 * @return a java.lang.BigDecimal object that represents an column value.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scales)
			throws SQLException {
		Object obj = this.getValue(columnIndex, Types.NUMERIC);

		if (obj == null) {
			return null;
		}
		
		// convert to BigDecimal
		BigDecimal objBigDecimalValue = null;
		objBigDecimalValue = objBigDecimalValue.valueOf((Double) obj);
		objBigDecimalValue = objBigDecimalValue.setScale(scales, java.math.RoundingMode.HALF_UP);

		// return
		return objBigDecimalValue;
	}

	/**
	 * Returns the value of a column as a BigDecimal object.
	 * 
	 * @param columnName
	 *            column name
	 * @return BigDecimal
	 */
	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		return getBigDecimal(findColumn(columnName));
	}

	/**
	 * The numeric value is converted to a BigDecimal object with the specified
	 * precision.
	 * 
	 * @param columnName
	 *            the name of the column (String)
	 * @param scales
	 *            the number of digits to the right of the decimal point (int)
	 * @return a java.lang.BigDecimal object that represents an column value.
	 */
	public BigDecimal getBigDecimal(String columnName, int scales)
			throws SQLException {
		return this.getBigDecimal(this.findColumn(columnName), scales);
	}

	/**
	 * Not yet support
	 */
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		throw new DriverException(ErrorFactory2.format("getBinaryStream(int columnIndex) is not supported."));
	}

	/**
	 * Not yet support
	 */
	public InputStream getBinaryStream(String columnName) throws SQLException {
		throw new DriverException(ErrorFactory2.format("getBinaryStream(String columnName) is not supported."));
	}

	/**
	 * Not yet support
	 */
	public Blob getBlob(int i) throws SQLException {
		throw new DriverException(ErrorFactory2.format("getBlob(int i) is not supported."));
	}

	/**
	 * Not yet support
	 */
	public Blob getBlob(String colName) throws SQLException {
		throw new DriverException(ErrorFactory2.format("getBlob(String colName) is not supported."));
	}

	/**
	 * The value column is as a Boolean in the Java programming
	 * language.
	 * 
	 * @param columnIndex
	 *            index of a column
	 * @return the column value; if the value is null, return false
	 */
	public boolean getBoolean(int columnIndex) throws SQLException {
		Object result;
		result = this.getValue(columnIndex, Types.BOOLEAN);

		// SQL NULL reads as false; wasNull() tells it apart from a stored false.
		if (result == null) {
			return false;
		}
		
		// The cursor must return a Boolean for this column; any other type raises
		// ClassCastException.
		return (Boolean) result;
	}

	/**
	 * The value column is as a Boolean in the Java programming
	 * language.
	 * 
	 * @param columnName
	 *            name of a column
	 * @return the column value; if the value is null, return false
	 */
	public boolean getBoolean(String columnName) throws SQLException {
		return this.getBoolean(this.findColumn(columnName));
	}

	/**
	 * The numeric value column is as a byte in the Java programming language.
	 * 
	 * @param columnIndex
	 *            index of a column
	 * @return the column value; if the value is null, return 0
	 */
	public byte getByte(int columnIndex) throws SQLException {
		Object result;
		result = this.getValue(columnIndex, Types.TINYINT);

		if (result == null) {
			return 0;
		}
		
		// The cursor must return a Byte; null reads as 0.
		return (Byte) result;
	}

	/**
	 * The numeric value column is as a byte in the Java programming language.
	 * 
	 * @param columnName
	 *            name of a column
	 * @return the column value; if the value is null, return 0
	 */
	public byte getByte(String columnName) throws SQLException {
		return this.getByte(this.findColumn(columnName));
	}

	/**
	 * The value is in the Java programming language, byte array.
	 * 
	 * @param columnIndex
	 *            the first column is 1, the second is 2, ...
	 * @return the column value; if the value is null, return null.
	 */
	public byte[] getBytes(int columnIndex) throws SQLException {
		byte[] result = null;
		Object obj = this.getObject(columnIndex);

		// getObject requires a current row, and toBytes applies its per-character parsing to the
		// value.
		if (obj == null) {
			result = null;

		} else {
			// parse bytes
			result = this.toBytes(obj);
		}

		return result;
	}

	/**
	 * The value is in the Java programming language, byte array.
	 * 
	 * @param columnName
	 *            the name of the column.
	 * @return the column value; if the value is null, return null.
	 */
	public byte[] getBytes(String columnName) throws SQLException {
		return this.getBytes(this.findColumn(columnName));
	}

	/**
	 * Not yet support
	 */
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		throw new DriverException(ErrorFactory2.format("getCharacterStream(int columnIndex) is not supported."));
	}

	/**
	 * Not yet support
	 */
	public Reader getCharacterStream(String columnName) throws SQLException {
		throw new DriverException(ErrorFactory2.format("getCharacterStream(String columnName) is not supported."));
	}

	/**
	 * Not yet support
	 */
	public Clob getClob(int i) throws SQLException {
		throw new DriverException(ErrorFactory2.format("getClob(int i) is not supported."));
	}

	/**
	 * Not yet support
	 */
	public Clob getClob(String colName) throws SQLException {
		throw new DriverException(ErrorFactory2.format("getClob(String colName) is not supported."));
	}

	/**
	 * @return ResultSet.CONCUR_READ_ONLY
	 */
	public int getConcurrency() throws SQLException {
		return ResultSet.CONCUR_READ_ONLY;
	}

	/**
	 * Not yet support
	 */
	public String getCursorName() throws SQLException {
		throw new DriverException("getCursorName() is not supported.");
	}

	/**
	 * The value is in the Java programming language, java.sql.Date.
	 * 
	 * @param columnIndex
	 *            the first column is 1, the second is 2, ...
	 * @return the column value; if the value is null, return null.
	 */
	public java.sql.Date getDate(int columnIndex) throws SQLException {
		Object obj = this.getValue(columnIndex, Types.DATE);

		if (obj == null) {
			return null;

		} else {
			// getValue has already turned the value into a java.sql.Date; a new instance with the
			// same milliseconds is returned.
			return new java.sql.Date(((java.util.Date) obj).getTime());
		}
	}

	/**
	 * The value is in the Java programming language, java.sql.Date.
	 * 
	 * @param columnIndex
	 *            the first column is 1, the second is 2, ...
	 * @param cal
	 *            the java.util.Calendar object to use in constructing the date
	 * @return the column value; if the value is null, return null.
	 */
	public java.sql.Date getDate(int columnIndex, Calendar cal)
			throws SQLException {
		Object obj = this.getValue(columnIndex, Types.DATE);

		if (obj == null) {
			return null;

		} else {
			// The caller's Calendar is changed to hold this value. The returned Date has the same
			// instant, whatever the calendar's time zone.
			cal.setTime((java.util.Date) obj);
			return new java.sql.Date(cal.getTime().getTime());
		}
	}

	/**
	 * The value is in the Java programming language, java.sql.Date.
	 * 
	 * @param columnName
	 *            the name of the column.
	 * @param cal
	 *            the java.util.Calendar object to use in constructing the date
	 * @return the column value; if the value is null, return null.
	 */
	public java.sql.Date getDate(String columnName, Calendar cal)
			throws SQLException {
		return this.getDate(this.findColumn(columnName), cal);
	}

	/**
	 * The value is in the Java programming language, java.sql.Date.
	 * 
	 * @param columnName
	 *            the name of the column.
	 * @return the column value; if the value is null, return null.
	 */
	public java.sql.Date getDate(String columnName) throws SQLException {
		return this.getDate(this.findColumn(columnName));
	}

	/**
	 * The numeric value column is as double in the Java programming language.
	 * 
	 * @param columnIndex
	 *            index of a column
	 * @return the column value; if the value is null, return 0
	 */
	public double getDouble(int columnIndex) throws SQLException {
		Object result;
		result = this.getValue(columnIndex, Types.DOUBLE);

		if (result == null) {
			return 0;
		}
		
		// The cursor must return a Double; null reads as 0.
		return (Double) result;
	}

	/**
	 * The numeric value column is as double in the Java programming language.
	 * 
	 * @param columnName
	 *            name of a column
	 * @return the column value; if the value is null, return 0
	 */
	public double getDouble(String columnName) throws SQLException {
		return this.getDouble(this.findColumn(columnName));
	}

	/**
	 * Not yet support
	 */
	public int getFetchDirection() throws SQLException {
		throw new DriverException(ErrorFactory2.format("getFetchDirection() is not supported."));
	}

	/**
	 * Not yet support
	 */
	public int getFetchSize() throws SQLException {
		throw new DriverException(ErrorFactory2.format("getFetchSize() is not supported."));
	}

	/**
	 * The numeric value column is as float in the Java programming language.
	 * 
	 * @param columnIndex
	 *            index of a column
	 * @return the column value; if the value is null, return 0
	 */
	public float getFloat(int columnIndex) throws SQLException {
		Object result;
		result = this.getValue(columnIndex, Types.FLOAT);

		if (result == null) {
			return 0;
		}
		
		// The cursor must return a Float; null reads as 0.
		return (Float) result;
	}

	/**
	 * The numeric value column is as float in the Java programming language.
	 * 
	 * @param columnName
	 *            name of a column
	 * @return the column value; if the value is null, return 0
	 */
	public float getFloat(String columnName) throws SQLException {
		return this.getFloat(this.findColumn(columnName));
	}

	/**
	 * @return ResultSet.CLOSE_CURSORS_AT_COMMIT
	 */
	public int getHoldability() throws SQLException {
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	/**
	 * The numeric value column is as integer in the Java programming language.
	 * 
	 * @param columnIndex
	 *            index of a column
	 * @return the column value; if the value is null, return 0
	 */
	public int getInt(int columnIndex) throws SQLException {
		Object result;
		result = this.getValue(columnIndex, Types.INTEGER);

		if (result == null) {
			return 0;
		}
		
		// The cursor must return an Integer; null reads as 0.
		return (Integer) result;
	}

	/**
	 * The numeric value column is as integer in the Java programming language.
	 * 
	 * @param columnName
	 *            name of a column
	 * @return the column value; if the value is null, return 0
	 */
	public int getInt(String columnName) throws SQLException {
		return this.getInt(this.findColumn(columnName));
	}

	/**
	 * The numeric value column is as long in the Java programming language.
	 * 
	 * @param columnIndex
	 *            index of a column
	 * @return the column value; if the value is null, return 0
	 */
	public long getLong(int columnIndex) throws SQLException {
		Object result;
		result = this.getValue(columnIndex, Types.BIGINT);

		if (result == null) {
			return 0;

			// return for long type
		} else if (result instanceof Long) {
			// Both Long and BigInteger are accepted for BIGINT.
			return (Long) result;

			// return for BigInteger type
		} else if (result instanceof BigInteger) {
			BigInteger bi = (BigInteger) result;
			// longValue keeps only the low 64 bits, so 2^64 + 5 reads as 5.
			return bi.longValue();
		}

		// default.
		return 0;		
	}

	/**
	 * The numeric value column is as long in the Java programming language.
	 * 
	 * @param columnName
	 *            name of a column
	 * @return the column value; if the value is null, return 0
	 */
	public long getLong(String columnName) throws SQLException {
		return this.getLong(this.findColumn(columnName));
	}

	public abstract ResultSetMetaData getMetaData() throws SQLException;

	/**
	 * Returns the string value of a column as a Reader.
	 */
	public Reader getNCharacterStream(int columnIndex) throws SQLException {

		Object result;
		result = this.getValue(columnIndex, Types.VARCHAR);

		// SQL NULL gives a null Reader; any other value is read through its toString().
		if (result == null) {
			return null;
		}
		
		// return
		Reader r = new StringReader(result.toString());
		return r;		
	}

	/**
	 * Returns the string value of a column as a Reader.
	 */
	public Reader getNCharacterStream(String columnName) throws SQLException {
		return this.getNCharacterStream(this.findColumn(columnName));
	}

	/**
	 * Not yet support
	 */
	public NClob getNClob(int columnIndex) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * Not yet support
	 */
	public NClob getNClob(String columnLabel) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * Same as getString(int index)
	 */
	public String getNString(int columnIndex) throws SQLException {
		return getString(columnIndex);
	}

	/**
	 * Same as getString(String name)
	 */
	public String getNString(String columnLabel) throws SQLException {
		return getString(columnLabel);
	}

	/**
	 * Gets the value of the designated column in the current row of this
	 * ResultSet object as an Object in the Java programming language.
	 * 
	 * @param columnIndex
	 *            the first column is 1, the second is 2, ...
	 * @return the column value; if the value is null, return null.
	 */
	public Object getObject(int columnIndex) throws SQLException {
		// The cursor reports -1 when no row is current. A failure while asking is treated the same
		// way, so reading before next() gives a clear error instead of a cursor fault.
		if (this.cursor instanceof AbstractCursor) {
			int rowIndex = -1;
			try {
				rowIndex = ((AbstractCursor) this.cursor).getRowIndex();
			} catch (final SqlException ignored) {
			}
			if (rowIndex == -1) {
				throw new DriverException(ErrorFactory2.format("You must iterate through the result set and check for the next row before reading from it."));
			}
		}
		// -1 keeps the column's own type instead of converting to a requested SQL type.
		return getValue(columnIndex, -1);
	}

	/**
	 * 
	 * @param i
	 * @param map
	 */
	public Object getObject(int i, Map<String, Class<?>> map)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("getObject(int i, Map<String>, Class<?> map) is not supported."));
	}

	/**
	 * 
	 * @param colName
	 * @param map
	 */
	public Object getObject(String colName, Map<String, Class<?>> map)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("getObject(String colName, Map<String>, Class<?> map) is not supported."));
	}

	/**
	 * Gets the value of the designated column in the current row of this
	 * ResultSet object as an Object in the Java programming language.
	 * 
	 * @param columnName
	 *            the column name
	 * @return the column value; if the value is null, return null.
	 */
	public Object getObject(String columnName) throws SQLException {
		// The position is checked before the name lookup, so an unpositioned read reports that
		// first, even for an unknown column name.
		if (this.cursor instanceof AbstractCursor) {
			int rowIndex = -1;
			try {
				rowIndex = ((AbstractCursor) this.cursor).getRowIndex();
			} catch (final SqlException ignored) {
			}
			if (rowIndex == -1) {
				throw new DriverException(ErrorFactory2.format("You must iterate through the result set and check for the next row before reading from it."));
			}
		}
		return this.getObject(this.findColumn(columnName));
	}

	/**
	 * 
	 * @param i
	 */
	public Ref getRef(int i) throws SQLException {
		throw new DriverException(ErrorFactory2.format("getRef(int i) is not supported."));
	}

	/**
	 * 
	 * @param colName
	 */
	public Ref getRef(String colName) throws SQLException {
		throw new DriverException(ErrorFactory2.format("getRef(String colName) is not supported."));
	}

	/**
	 * Retrieves the current row number, or -1 when it is not known.
	 */
	public int getRow() throws SQLException {
		// The cursor's row index is zero-based.
		if (this.cursor instanceof AbstractCursor) {
			// Return the actual row number
			int rowNumber = -1;
			try {
				// A failed lookup leaves -1, so the result is 0, the same as before the first row.
				rowNumber = ((AbstractCursor) this.cursor).getRowIndex();
			} catch (final SqlException ignored) {
			}
			// The zero-based cursor index becomes a one-based row number, so index 0 gives 1 and
			// -1 gives 0.
			return rowNumber + 1;

		} else {
			// Cursors that are not AbstractCursor cannot report a position.
			return -1;
		}
	}

	/**
	 * 
	 * @param columnIndex
	 */
	public RowId getRowId(int columnIndex) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnLabel
	 */
	public RowId getRowId(String columnLabel) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * The numeric value column is as short in the Java programming language.
	 * 
	 * @param columnIndex
	 *            index of a column
	 * @return the column value; if the value is null, return 0
	 */
	public short getShort(int columnIndex) throws SQLException {
		Object result;
		result = this.getValue(columnIndex, Types.SMALLINT);

		if (result == null) {
			return 0;
		}
		
		// The cursor must return a Short; null reads as 0.
		return (Short) result;
	}

	/**
	 * The numeric value column is as short in the Java programming language.
	 * 
	 * @param columnName
	 *            name of a column
	 * @return the column value; if the value is null, return 0
	 */
	public short getShort(String columnName) throws SQLException {
		return this.getShort(this.findColumn(columnName));
	}

	/**
	 * 
	 * @param i
	 */
	public SQLXML getSQLXML(int i) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param colName
	 */
	public SQLXML getSQLXML(String colName) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * Retrieves the Statement object that produced this ResultSet object. If
	 * the result set was generated some other way, such as by a
	 * DatabaseMetaData method, this method returns null.
	 * 
	 * @return a Statement object that produced this ResultSet object or null if
	 *         the result set was produced some other way
	 */
	public Statement getStatement() throws SQLException {
		// Null until setStatement is called with a statement.
		return (Statement) this.statement;
	}

	/**
	 * The value is in the Java programming language, String.
	 * 
	 * @param columnIndex
	 *            the first column is 1, the second is 2, ...
	 * @return the column value; if the value is SQL NULL, return null.
	 */
	public String getString(int columnIndex) throws SQLException {
		// The cursor must return a String for VARCHAR, or null for SQL NULL.
		return (String) this.getValue(columnIndex, Types.VARCHAR);
	}

	/**
	 * The value is in the Java programming language, String.
	 * 
	 * @param columnName
	 *            the name of the column.
	 * @return the column value; if the value is SQL NULL, return null.
	 */
	public String getString(String columnName) throws SQLException {
		return this.getString(this.findColumn(columnName));
	}

	/**
	 * The value is in the Java programming language, java.sql.Time
	 * 
	 * @param columnIndex
	 *            the first column is 1, the second is 2, ...
	 * @param cal
	 *            the java.util.Calendar object to use in constructing the date
	 * @return the column value; if the value is null, return null.
	 */
	public java.sql.Time getTime(int columnIndex, Calendar cal)
			throws SQLException {
		java.sql.Time time = this.getTime(columnIndex);

		if (time == null) {
			return null;
		}

		// The caller's Calendar is changed to hold this value; the returned Time keeps the same
		// milliseconds.
		cal.setTimeInMillis(time.getTime());
		return new java.sql.Time(cal.getTime().getTime());
	}

	/**
	 * The value is in the Java programming language, java.sql.Time
	 * 
	 * @param columnIndex
	 *            the first column is 1, the second is 2, ...
	 * @return the column value; if the value is null, return null.
	 */
	public java.sql.Time getTime(int columnIndex) throws SQLException {
		Object obj = this.getValue(columnIndex, Types.TIME);

		if (obj == null) {
			return null;

		} else {
			return (java.sql.Time) obj;
		}
	}

	/**
	 * The value is in the Java programming language, java.sql.Time
	 * 
	 * @param columnName
	 *            the name of the column.
	 * @param cal
	 *            the java.util.Calendar object to use in constructing the date
	 * @return the column value; if the value is null, return null.
	 */
	public java.sql.Time getTime(String columnName, Calendar cal)
			throws SQLException {
		return this.getTime(this.findColumn(columnName), cal);
	}

	/**
	 * The value is in the Java programming language, java.sql.Time
	 * 
	 * @param columnName
	 *            the name of the column.
	 * @return the column value; if the value is null, return null.
	 */
	public java.sql.Time getTime(String columnName) throws SQLException {
		return this.getTime(this.findColumn(columnName));
	}

	/**
	 * The value is in the Java programming language, java.sql.Timestamp
	 * 
	 * @param columnIndex
	 *            the first column is 1, the second is 2, ...
	 * @param cal
	 *            the java.util.Calendar object to use in constructing it
	 * @return the column value; if the value is null, return null.
	 */
	public java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal)
			throws SQLException {
		java.sql.Timestamp timestamp = this.getTimestamp(columnIndex);

		if (timestamp == null) {
			return null;
		}

		// The caller's Calendar is changed to hold this value; the returned Timestamp keeps the
		// same milliseconds.
		cal.setTimeInMillis(timestamp.getTime());
		return new java.sql.Timestamp(cal.getTime().getTime());
	}

	/**
	 * The value is in the Java programming language, java.sql.Timestamp
	 * 
	 * @param columnIndex
	 *            the first column is 1, the second is 2, ...
	 * @return the column value; if the value is null, return null.
	 */
	public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {

		Object obj = this.getValue(columnIndex, Types.TIMESTAMP);
		
		if (obj == null) {
			return null;

		} else {
			return (java.sql.Timestamp) obj;
		}
	}

	/**
	 * The value is in the Java programming language, java.sql.Timestamp
	 * 
	 * @param columnName
	 *            the name of the column.
	 * @return the column value; if the value is null, return null.
	 */
	public java.sql.Timestamp getTimestamp(String columnName)
			throws SQLException {
		return this.getTimestamp(this.findColumn(columnName));
	}

	/**
	 * The value is in the Java programming language, java.sql.Timestamp
	 * 
	 * @param columnName
	 *            the name of the column.
	 * @param cal
	 *            the java.util.Calendar object to use in constructing it
	 * @return the column value; if the value is null, return null.
	 */
	public java.sql.Timestamp getTimestamp(String columnName, Calendar cal)
			throws SQLException {
		return this.getTimestamp(this.findColumn(columnName), cal);
	}

	/**
	 * 
	 * @return ResultSet.TYPE_FORWARD_ONLY
	 */
	public int getType() throws SQLException {
		return ResultSet.TYPE_FORWARD_ONLY;
	}

	/**
	 * 
	 * @param columnIndex
	 */
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		throw new DriverException(ErrorFactory2.format("getUnicodeStream(int columnIndex) is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 */
	public InputStream getUnicodeStream(String columnName) throws SQLException {
		throw new DriverException(ErrorFactory2.format("getUnicodeStream(String columnName) is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 */
	public URL getURL(int columnIndex) throws SQLException {
		throw new DriverException(ErrorFactory2.format("getURL(int columnIndex) is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 */
	public URL getURL(String columnName) throws SQLException {
		throw new DriverException(ErrorFactory2.format("getURL(String columnName) is not supported."));
	}

	/**
	 * 
	 * @return SQLWarning
	 */
	public SQLWarning getWarnings() throws SQLException {
		// There are no warnings in the ResultSet; an empty warning is
		// returned.
		return new SQLWarning();
	}

	public void insertRow() throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * Retrieves whether the cursor is after the last row in this ResultSet
	 * object.
	 * 
	 * @return true if the cursor is after the last row; false otherwise
	 */
	public boolean isAfterLast() throws SQLException {
		return false;
	}

	/**
	 * Retrieves whether the cursor is before the first row in this ResultSet
	 * object.
	 * 
	 * @return true if the cursor is before the first row; false otherwise
	 */
	public boolean isBeforeFirst() throws SQLException {
		return false;
	}

	/**
	 * Retrieves whether this ResultSet object has been closed. When a
	 * connection is present, a closed connection also counts as closed.
	 * 
	 * @return true if this ResultSet object is closed; false if it is still
	 *         open
	 */
	public boolean isClosed() throws SQLException {
		// The local closed flag is always consulted; a present connection that is closed also
		// counts as closed.
		if (connection != null) {
			return this.closed || connection.isClosed();
		}

		// closed ResultSet
		return this.closed;
	}

	/**
	 * Retrieves whether the cursor is on the first row of this ResultSet
	 * object.
	 * 
	 * @return true if the cursor is on the first row; false otherwise
	 */
	public boolean isFirst() throws SQLException {
		return false;
	}

	/**
	 * 
	 * @return true if is last
	 */
	public boolean isLast() throws SQLException {
		return false;
	}

	/**
	 * Moves the cursor to the last row in this ResultSet object.
	 * 
	 * @return true if the cursor is on a valid row; false if there are no rows
	 *         in the ResultSet object
	 */
	public boolean last() throws SQLException {
		return false;
	}

	/**
	 * 
	 * @param type
	 */
	public boolean isWrapperFor(Class<?> type) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	public void moveToCurrentRow() throws SQLException {
	}

	public void moveToInsertRow() throws SQLException {
	}

	/**
	 * Moves the cursor forward one row from its current position.
	 * 
	 * @return true if the new current row is valid; false if there are no more
	 *         rows
	 */
	public boolean next() throws SQLException {
		// Ignore moving beyond the last row
		if ((this.maxRows > 0) && ((this.rowIndex + 1) >= this.maxRows)) {
			// A positive maxRows caps the rows returned without asking the cursor. With maxRows 3,
			// once rowIndex reaches 2 the next call returns false. A value of 0 means no cap.
			return false;
		}

		try {
			// rowIndex advances only when the cursor actually moved, so a false result leaves the
			// position unchanged.
			if (!this.cursor.next()) {
				return false;
			}

			rowIndex++;
			// Moving to another row drops any pending column updates; they must be written with
			// updateRow first.
			clearUpdateRow();
			return true;

		} catch (final Exception ex) {
			throw new DriverException(ErrorFormatter.format(ex));
		}
	}

	/**
	 * Moves the cursor to the previous row in this ResultSet object.
	 * 
	 * @return true if the cursor is on a valid row; false if it is off the
	 *         result set
	 */
	public boolean previous() throws SQLException {
		try {
			if (!this.cursor.previous()) {
				return false;
			}

			// Stays in step with the cursor only when previous() succeeds. A cursor that cannot
			// move back returns false and nothing changes.
			rowIndex--;
			clearUpdateRow();
			return true;

		} catch (final Exception ex) {
			throw new DriverException(ErrorFormatter.format(ex));
		}
	}

	/**
	 * Reloads the current row from the database.
	 */
	public void refreshRow() throws SQLException {
		// Passing null means every key value is read from the current row.
		reloadRow(null);
	}

	/**
	 * 
	 * @param rows
	 * @return true if relative
	 */
	public boolean relative(int rows) throws SQLException {
		return false;
	}

	/**
	 * 
	 * @return true if row deleted
	 */
	public boolean rowDeleted() throws SQLException {
		return false;
	}

	/**
	 * Not yet support
	 */
	public boolean rowInserted() throws SQLException {
		return false;
	}

	/**
	 * Not yet support
	 */
	public boolean rowUpdated() throws SQLException {
		return false;
	}

	/**
	 * Not yet support
	 */
	public void setFetchDirection(int direction) throws SQLException {
	}

	/**
	 * Not yet support
	 */
	public void setFetchSize(int rows) throws SQLException {
	}

	/**
	 * 
	 * @param iface
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateArray(int columnIndex, Array x) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 */
	public void updateArray(String columnName, Array x) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 * @param length
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, long length)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 * @param length
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateAsciiStream(int columnIndex, InputStream x)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 * @param length
	 */
	public void updateAsciiStream(String columnName, InputStream x, long length)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 */
	public void updateAsciiStream(String columnName, InputStream x)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 * @param length
	 */
	public void updateAsciiStream(String columnName, InputStream x, int length)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateBigDecimal(int columnIndex, BigDecimal x)
			throws SQLException {
		this.setUpdateValue(columnIndex - 1, x, Types.DECIMAL);
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 */
	public void updateBigDecimal(String columnName, BigDecimal x)
			throws SQLException {
		this.updateBigDecimal(this.findColumn(columnName), x);
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 * @param length
	 */
	public void updateBinaryStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateBinaryStream(int columnIndex, InputStream x)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 * @param length
	 */
	public void updateBinaryStream(int columnIndex, InputStream x, long length)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 * @param length
	 */
	public void updateBinaryStream(String columnName, InputStream x,
			int length) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 */
	public void updateBinaryStream(String columnName, InputStream x)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 * @param length
	 */
	public void updateBinaryStream(String columnName, InputStream x, long length)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param inputStream
	 */
	public void updateBlob(int columnIndex, InputStream inputStream)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param inputStream
	 * @param length
	 */
	public void updateBlob(int columnIndex, InputStream inputStream, long length)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param inputStream
	 */
	public void updateBlob(String columnName, InputStream inputStream)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 */
	public void updateBlob(String columnName, Blob x) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param inputStream
	 * @param length
	 */
	public void updateBlob(String columnName, InputStream inputStream,
			long length) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		this.setUpdateValue(columnIndex - 1, Boolean.valueOf(x), Types.BOOLEAN);
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 */
	public void updateBoolean(String columnName, boolean x) throws SQLException {
		this.updateBoolean(this.findColumn(columnName), x);
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateByte(int columnIndex, byte x) throws SQLException {
		this.setUpdateValue(columnIndex - 1, Byte.valueOf(x), Types.TINYINT);
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 */
	public void updateByte(String columnName, byte x) throws SQLException {
		this.updateByte(this.findColumn(columnName), x);
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 */
	public void updateBytes(String columnName, byte[] x) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 * @param length
	 */
	public void updateCharacterStream(int columnIndex, Reader x, long length)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateCharacterStream(int columnIndex, Reader x)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 * @param length
	 */
	public void updateCharacterStream(int columnIndex, Reader x, int length)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param reader
	 */
	public void updateCharacterStream(String columnName, Reader reader)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 * @param length
	 */
	public void updateCharacterStream(String columnName, Reader x, long length)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param reader
	 * @param length
	 */
	public void updateCharacterStream(String columnName, Reader reader,
			int length) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param reader
	 * @param length
	 */
	public void updateClob(int columnIndex, Reader reader, long length)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param reader
	 */
	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateClob(int columnIndex, Clob x) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param reader
	 * @param length
	 */
	public void updateClob(String columnName, Reader reader, long length)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param reader
	 */
	public void updateClob(String columnName, Reader reader)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 */
	public void updateClob(String columnName, Clob x) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateDate(int columnIndex, java.sql.Date x) throws SQLException {
		this.setUpdateValue(columnIndex - 1, x, Types.DATE);
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 */
	public void updateDate(String columnName, java.sql.Date x)
			throws SQLException {
		this.updateDate(this.findColumn(columnName), x);
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateDouble(int columnIndex, double x) throws SQLException {
		this.setUpdateValue(columnIndex - 1, Double.valueOf(x), Types.DOUBLE);
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 */
	public void updateDouble(String columnName, double x) throws SQLException {
		this.updateDouble(this.findColumn(columnName), x);
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateFloat(int columnIndex, float x) throws SQLException {
		this.setUpdateValue(columnIndex - 1, Float.valueOf(x), Types.FLOAT);
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 */
	public void updateFloat(String columnName, float x) throws SQLException {
		this.updateFloat(this.findColumn(columnName), x);
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateInt(int columnIndex, int x) throws SQLException {
		this.setUpdateValue(columnIndex - 1, Integer.valueOf(x), Types.INTEGER);
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 */
	public void updateInt(String columnName, int x) throws SQLException {
		this.updateInt(this.findColumn(columnName), x);
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateLong(int columnIndex, long x) throws SQLException {
		this.setUpdateValue(columnIndex - 1, Long.valueOf(x), Types.BIGINT);
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 */
	public void updateLong(String columnName, long x) throws SQLException {
		this.updateLong(this.findColumn(columnName), x);
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 * @param length
	 */
	public void updateNCharacterStream(int columnIndex, Reader x, long length)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param reader
	 */
	public void updateNCharacterStream(int columnIndex, Reader reader)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 * @param length
	 */
	public void updateNCharacterStream(String columnName, Reader x, long length)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param reader
	 */
	public void updateNCharacterStream(String columnName, Reader reader)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param nClob
	 */
	public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param reader
	 * @param length
	 */
	public void updateNClob(int columnIndex, Reader reader, long length)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param reader
	 */
	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param reader
	 * @param length
	 */
	public void updateNClob(String columnName, Reader reader, long length)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param nClob
	 */
	public void updateNClob(String columnName, NClob nClob)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param reader
	 */
	public void updateNClob(String columnName, Reader reader)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateNString(int columnIndex, String x) throws SQLException {
		this.setUpdateValue(columnIndex - 1, x, Types.VARCHAR);
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 */
	public void updateNString(String columnName, String x) throws SQLException {
		this.updateNString(this.findColumn(columnName), x);
	}

	/**
	 * 
	 * @param columnIndex
	 */
	public void updateNull(int columnIndex) throws SQLException {
		this.setUpdateValue(columnIndex - 1, null, Types.NULL);
	}

	/**
	 * 
	 * @param columnName
	 */
	public void updateNull(String columnName) throws SQLException {
		this.updateNull(this.findColumn(columnName));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateObject(int columnIndex, Object x) throws SQLException {
		this.setUpdateValue(columnIndex - 1, x, Types.JAVA_OBJECT);
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 * @param scaleOrLength
	 */
	public void updateObject(int columnIndex, Object x, int scaleOrLength)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 * @param scaleOrLength
	 */
	public void updateObject(String columnName, Object x, int scaleOrLength)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 */
	public void updateObject(String columnName, Object x) throws SQLException {
		this.updateObject(this.findColumn(columnName), x);
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 */
	public void updateRef(String columnName, java.sql.Ref x)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * Writes the pending column updates of the current row to the database.
	 */
	public void updateRow() throws SQLException {
		// For resultset that does not update
		if (pendingUpdate == null) {
			// With no pending updates this is a no-op and touches neither the statement nor the
			// connection.
			return;
		}

		try {

			// check updatable
			this.checkUpdatable();

			// get earliest table.
			TableRef tableRef = statement.getStatement().getQueryHandle().getResultSetInfo().getMainTable();
			// The table's own columns, fetched from the connection, act as the key columns that
			// locate the row.
			ColumnDefinition[] idColumns = this.getDataConnection().getColumns(
					tableRef.getCatalog(), tableRef.getSchema(), tableRef.getName());

			// create query update
			String query = buildUpdateQuery(tableRef.getName());

			// create query object
			StatementFactory stmtFactory = new StatementFactory();
			PreparedQuery fromPstmt = stmtFactory.prepare(
					this.getDataConnection(), 1, query);
			RowCursor resultSet = null;
			try {
				// The parameters are the modified values in result-column order, then the values of
				// the writable key columns. They are numbered @1, @2, ... across both lists. With one
				// modified column and two key columns, the names run @1 for the new value and @2, @3
				// for the keys.
				resultSet = fromPstmt.execute(collectSetParams(
						pendingUpdate, this, idColumns, columns));

				// If success update
				if ((resultSet != null) && (resultSet.getUpdateCount() > 0)) {
					// The pending values are passed so that a modified key column is matched by its
					// new value, while unmodified keys come from the current row. Only a positive
					// update count reloads the row and clears the pending values. With zero rows
					// updated they stay set, and another updateRow call sends them again.
					reloadRow(pendingUpdate);
					pendingUpdate = null;
				}
			} finally {
				try {
					if (resultSet != null) {
						resultSet.close();
					}
				} catch (Exception ex) {
				}
			
				try {
					if (fromPstmt != null) {
						fromPstmt.close();
					}
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex) {
			throw new DriverException(ErrorFormatter.format(ex));
		}
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 */
	public void updateRowId(String columnName, RowId x) throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateShort(int columnIndex, short x) throws SQLException {
		this.setUpdateValue(columnIndex - 1, Short.valueOf(x), Types.SMALLINT);
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 */
	public void updateShort(String columnName, short x) throws SQLException {
		this.updateShort(this.findColumn(columnName), x);
	}

	/**
	 * 
	 * @param columnIndex
	 * @param xmlObject
	 */
	public void updateSQLXML(int columnIndex, SQLXML xmlObject)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnName
	 * @param xmlObject
	 */
	public void updateSQLXML(String columnName, SQLXML xmlObject)
			throws SQLException {
		throw new DriverException(ErrorFactory2.format("Feature is not supported."));
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateString(int columnIndex, String x) throws SQLException {
		this.setUpdateValue(columnIndex - 1, x, Types.VARCHAR);
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 */
	public void updateString(String columnName, String x) throws SQLException {
		this.updateString(this.findColumn(columnName), x);
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateTime(int columnIndex, java.sql.Time x) throws SQLException {
		this.setUpdateValue(columnIndex - 1, x, Types.TIME);
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 */
	public void updateTime(String columnName, java.sql.Time x)
			throws SQLException {
		this.updateTime(this.findColumn(columnName), x);
	}

	/**
	 * 
	 * @param columnIndex
	 * @param x
	 */
	public void updateTimestamp(int columnIndex, java.sql.Timestamp x)
			throws SQLException {
		this.setUpdateValue(columnIndex - 1, x, Types.TIMESTAMP);
	}

	/**
	 * 
	 * @param columnName
	 * @param x
	 */
	public void updateTimestamp(String columnName, java.sql.Timestamp x)
			throws SQLException {
		this.updateTimestamp(this.findColumn(columnName), x);
	}

	/**
	 * Reports whether the last column read had a value of SQL NULL. Note that
	 * you must first call one of the getter methods on a column to try to read
	 * its value and then call the method wasNull to see if the value read was
	 * SQL NULL.
	 * 
	 * @return true if the last column value read was SQL NULL and false
	 *         otherwise
	 */
	public boolean wasNull() throws SQLException {
		return this.wasNull;
	}

	/**
	 * Not supported yet.
	 */
	public <T> T getObject(int i, java.lang.Class<T> iface) throws java.sql.SQLException {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	/**
	 * Not supported yet.
	 */
	public <T> T getObject(String column, java.lang.Class<T> iface) throws java.sql.SQLException {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	/**
	 * Retrieves standard connection to server.
	 * 
	 * @return the result
	 */
	public GoogleBigQueryConnectionBase getDataConnection() {
		if (this.connection != null) {
			// Without a connection wrapper there is no data connection, and updateRow and
			// refreshRow fail in checkUpdatable.
			return this.connection.getDataConnection();
		}
		return null;
	}

	/**
	 * Sets the owning statement
	 * 
	 * @param stmt
	 *            owning statement
	 */
	void setStatement(ResultStatement stmt) {
		// Set statement
		this.statement = stmt;
		if (this.statement != null) {
			try {
				// The statement's maxRows becomes the cap used by next(). A failure reading it, or
				// a null statement, leaves no cap.
				this.maxRows = this.statement.getMaxRows();
			} catch (java.sql.SQLException ex) {
				this.maxRows = 0;
			}
		} else {
			this.maxRows = 0;
		}
	}

	/**
	 * Creates a new ResultSet object using current cursor.
	 * 
	 * @return a new ResultSet object using given cursor
	 */
	java.sql.ResultSet newResultSet() throws SQLException {
		// The new result set shares this cursor object, so advancing either one moves the other's
		// cursor, while each keeps its own rowIndex.
		return this.connection.createClassFactory().createResultSet(this.cursor, this.connection);
	}

	/**
	 * Retrieves the leaf data cursor
	 * 
	 * @return the data cursor
	 */
	RowCursor getCursor() {
		return this.cursor;
	}

	private String buildUpdateQuery(String tableName) {
		// get quote instance
		IdentifierQuoting quote = getDialect();

		// create set parameter
		StringBuilder setClauseBuilder = new StringBuilder();
		ColumnDefinition[] rsColumn = this.columns;

		// for set clause.
		for (int idx = 0; idx < rsColumn.length; idx++) {
			// Only columns set through an update method appear in SET. updateRow runs this only
			// when pendingUpdate exists, and it exists only after a setValue, so SET has at least
			// one entry.
			if (pendingUpdate.isModified(idx)) {
				if (setClauseBuilder.length() > 0) {
					setClauseBuilder.append(", ");
				}
				setClauseBuilder	.append(quote.quote(rsColumn[idx].getIdentifier()))
									.append(" = ")
									.append("?");
			}
		}

		// for where clause.
		StringBuilder whereClauseBuilder = new StringBuilder();
		for (ColumnDefinition colDef : rsColumn) {
			// The WHERE clause uses the writable result columns. A result with no writable column
			// leaves nothing after WHERE.
			if (colDef.isWritable()) {
				if (whereClauseBuilder.length() > 0) {
					whereClauseBuilder.append(" AND ");
				}
				whereClauseBuilder	.append("(").append(quote.quote(colDef.getIdentifier()))
									.append(" = ").append("?").append(")");
			}
		}

		// create query.
		StringBuilder queryBuilder = new StringBuilder();
		// For a result with columns a and b, where only b was modified and only a is writable,
		// this builds UPDATE t SET b = ? WHERE (a = ?), with identifiers quoted by the current
		// dialect.
		queryBuilder.append("UPDATE ")
					.append(quote.quote(tableName))
					.append(" SET ")
					.append(setClauseBuilder)
					.append(" WHERE ")
					.append(whereClauseBuilder);

		// return.
		return queryBuilder.toString();
	}

	private String buildSelectQuery(String tableName) {
		// get quote instance
		IdentifierQuoting quote = getDialect();

		// create select clause parameter
		StringBuilder selectClauseBuilder = new StringBuilder();
		StringBuilder whereClauseBuilder = new StringBuilder();
		ColumnDefinition[] rsColumn = this.columns;

		// for select clause.
		for (ColumnDefinition colDef : rsColumn) {
			if (selectClauseBuilder.length() > 0) {
				selectClauseBuilder.append(", ");
			}
			// Every result column is selected, in result order, so the reloaded values line up
			// with this.columns by index.
			selectClauseBuilder.append(quote.quote(colDef.getIdentifier()));
		}

		// for where clause.
		for (ColumnDefinition colDef : rsColumn) {
			if (colDef.isWritable()) {
				if (whereClauseBuilder.length() > 0) {
					whereClauseBuilder.append(" AND ");
				}
				whereClauseBuilder
						.append("(")
						.append(quote.quote(colDef.getIdentifier()))
						.append(" = ")
						.append("?")
						.append(")");
			}
		}

		// create query.
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("SELECT ")
				.append(selectClauseBuilder)
				.append(" FROM ")
				.append(quote.quote(tableName))
				.append(" WHERE ")
				.append(whereClauseBuilder);

		// return context.
		return queryBuilder.toString();
	}

	/**
	 * Initialize column index (One time)
	 * 
	 * @throws SQLException
	 *             if occurs error
	 */
	private void initColumnIndex() throws SQLException {
		// Create column index map
		this.columnIndexMap = new Hashtable<String, Integer>();

		// Read column index
		String columnName = null;
		ColumnDefinition[] columns = null;
		try {
			// Cache columns
			columns = this.cursor.getColumns();

			// Add column index
			this.columnCount = (columns == null) ? 0 : columns.length;
			for (int columnIndex = 0; columnIndex < this.columnCount; columnIndex++) {
				// Display names are lower-cased to match findColumn's lookup.
				columnName = columns[columnIndex].getDisplayName().toLowerCase();
				// When two columns share a display name, the first one keeps the label, so
				// findColumn resolves to the leftmost.
				if (!this.columnIndexMap.containsKey(columnName)) {
					this.columnIndexMap.put(columnName, columnIndex);
				}
			}
		} catch (final Exception ex) {
			throw new DriverException(ErrorFormatter.format(ex));
		}
	}

	/**
	 * Retrieves value form cursor with get method specified by returnSqlType.
	 * 
	 * @param columnIndex
	 *            the column index
	 * @param returnSqlType
	 *            the return sql type, or -1 to keep the column's own type
	 * @return value or <code>null</code> if the value of column is
	 *         <code>NULL</code>
	 * @throws SQLException
	 *             thrown if retrieves failed
	 */
	private Object getValue(int columnIndex, int returnSqlType)
			 throws SQLException {
		// Validate index range
		if (!((columnIndex > 0) && (columnIndex <= this.columnCount))) {
			// Valid indexes run from 1 to columnCount; a result with no columns rejects every
			// index.
			throw new DriverException(ErrorFactory2.format(
					"Index out of range: The index must be between 1 and {0}.",
					this.columnCount));
		}

		try {
			Object obj;
			// wasNull is reset before the read, so it always describes the last getter call. A
			// cached reload for the current rowIndex takes priority over the cursor, so values
			// written by updateRow or refreshRow are what the getters see afterwards.
			this.wasNull = false;

			// Get value from cursor or cache
			if ((this.rowCache != null) && (this.rowCache.contains(this.rowIndex))) {
				// Get value from cache
				obj = this.rowCache.get(this.rowIndex).getValue(columnIndex - 1,
						returnSqlType);

			} else if (returnSqlType == -1) {
				// -1 is the getObject path: the cursor returns the column in its own type rather
				// than converting it to a requested SQL type.
				obj = this.cursor.getObject(columnIndex - 1);

			} else {
				obj = this.cursor.getValue(columnIndex - 1, returnSqlType);
			}

			// Keep the original type for the getObject method
			if (returnSqlType == -1) {
				ColumnDefinition[] columns = this.cursor.getColumns();
				if ((columns != null) && ((columnIndex - 1) < columns.length)) {
					ColumnDefinition column = columns[columnIndex - 1];
					returnSqlType = column.getPrecision();
				}
			}
			// Convert date
			switch (returnSqlType) {
			// Date and time values are converted after the read, whether they came from the cache
			// or the cursor, so TIMESTAMP, DATE and TIME getters receive java.sql types or null.
			case Types.TIMESTAMP:
				obj = toTimestamp(obj);
				break;
			case Types.DATE:
				obj = toDate(obj);
				break;
			case Types.TIME:
				obj = toTime(obj);
				break;
			}
			// Check null
			if (obj == null) {
				// Getters that map SQL NULL to 0 or false depend on this flag so that callers can
				// tell a real zero from NULL.
				this.wasNull = true;
			}

			// end for
			return obj;

		} catch (final Exception ex) {
			throw new DriverException(ErrorFormatter.format(ex));
		}
	}

	/**
	 * Converts value to Timestamp object.
	 * 
	 * @param v
	 *            value to convert
	 * @return converted value or <code>null</code> when v is <code>null</code>
	 * @exception SqlException
	 *                error when converting value
	 */
	private Timestamp toTimestamp(Object v) throws SqlException {
		if (v == null) {
			return null;
		} else if (v instanceof DateTimeValue) {
			return new Timestamp( ((DateTimeValue) v).toDate().getTime());
		} else {
			// The deprecated constructor counts years from 1900 and months from 0. Any non-null
			// value that is not a DateTimeValue therefore becomes 1901-02-01 00:00:00 local time,
			// not an error.
			return new Timestamp(1, 1, 1, 0, 0, 0, 0);
		}		
	}

	/**
	 * Converts value to Date object.
	 * 
	 * @param v
	 *            value to convert
	 * @return converted value or <code>null</code> when v is <code>null</code>
	 * @exception SqlException
	 *                error when converting value
	 */
	private Date toDate(Object v) throws SqlException {
		if (v == null) {
			return null;
		} else if (v instanceof DateTimeValue) {
			return new Date(((DateTimeValue) v).toDate().getTime());
		} else {
			// Any non-null value that is not a DateTimeValue becomes the epoch, Date(0).
			return new Date(0);
		}		
	}

	/**
	 * Ticks are 100 ns units, so dividing by 10,000 gives milliseconds. A value 10,000,000 ticks
	 * above the offset is one second past the epoch and becomes Time(1000).
	 */
	private Time toTime(Object v) throws SqlException {
		if (v == null) {
			return null;
		} else if (v instanceof DateTimeValue) {
			// ticks (100 ns units since 0001-01-01) to milliseconds since the epoch
			return new Time( (((DateTimeValue) v).getTicks() - 621355968000000000L) / 10000L);
		} else {
			// Any non-null value that is not a DateTimeValue becomes Time(0).
			return new Time(0);
		}
	}

	/**
	 * Converts the text of <code>v</code> to a byte array, one byte parsed
	 * from each character.
	 * 
	 * @param v
	 *            value to convert
	 * @return byte[], or null when v is null or empty
	 */
	private byte[] toBytes(Object v) throws SQLException {

		// Only a null value or an empty String yields null. Any other value goes through toString,
		// giving one output byte per character.
		if (v == null || v.equals("")) {
			return null;
		}

		String text = v.toString();
		byte[] outByte = new byte[text.length()];

		for (int i = 0; i < outByte.length; i++) {
			String textSubString = text.substring(i, i + 1);
			// Each character is parsed on its own as a decimal byte, so "123" gives {1, 2, 3} and
			// not the character codes. A non-digit character throws NumberFormatException, which
			// reaches the caller unwrapped because it is not an SQLException.
			outByte[i] = Byte.valueOf(textSubString);
		}

		return outByte;
	}

	/**
	 * Create clearing update row information
	 */
	private void clearUpdateRow() {
		// Only pending values are discarded; rows already reloaded into the cache stay there.
		this.pendingUpdate = null;
	}

	private static IdentifierQuoting getDialect() {
		IdentifierQuoting dialect = IdentifierQuoting.DEFAULT;
		// Settings are read on every call, so a changed quoting setting affects the next query
		// built.
		String openQuote = DriverRegistry.settings.get(
				ConfigKey.IdentifierOpenQuote, null);
		String closeQuote = DriverRegistry.settings.get(
				ConfigKey.IdentifierCloseQuote, null);
		// A custom quote pair is used only when both the open and the close quote are set; one
		// alone falls through to the configured dialect.
		if ((openQuote != null) && (closeQuote != null)) {
			// Create custom
			dialect = new IdentifierQuoting((openQuote + "%s" + closeQuote),
					"@", true, false, true, false, false);

		} else {
			// Load from storage
			try {
				// Any failure while resolving the dialect, such as an unset or unknown name, keeps
				// IdentifierQuoting.DEFAULT.
				dialect = DialectFactory.forDialect(DriverRegistry.settings
						.get(ConfigKey.Dialect)).getIdentifierQuoting();

			} catch (Exception ex) {
				// keep the default quoting
			}
		}

		// Return
		return dialect;
	}

	private static int indexOfColumn(ColumnDefinition[] columns, String id) {
		if (columns == null || id == null) {
			return -1;
		}

		// Find column
		for (int i = 0; i < columns.length; i++) {
			String name = columns[i].getIdentifier();

			// Check null
			if (name == null) {
				// Columns with no identifier can never match and are skipped.
				continue;
			}

			// Identifiers match case-insensitively, and the first match wins when two result
			// columns share an identifier.
			if (id.equalsIgnoreCase(name)) {
				return i;
			}
		}

		// Not found
		return -1;
	}

	private static List<QueryParameter> collectKeyParams(
			PendingRowValues rowValues, AbstractResultSet rs,
			ColumnDefinition[] keyColumns,
			ColumnDefinition[] resultSetColumns) throws Exception {
		List<QueryParameter> values = new ArrayList<QueryParameter>();

		int paramIdx = 1;
		// Key values are gathered by result column position so that they bind in the same order
		// as the WHERE clause.
		ColumnDefinition[] keyDefs = new ColumnDefinition[resultSetColumns.length];
		Object[] keyValues = new Object[resultSetColumns.length];
		for (int i = 0; i < keyColumns.length; i++) {
			ColumnDefinition col = keyColumns[i];
			// Only writable key columns take part, so a table whose key columns are all
			// non-writable yields an empty parameter list.
			if (!col.isWritable()) {
				continue;
			}

			// Find column index
			int colIdx = indexOfColumn(resultSetColumns, col.getIdentifier());
			// A writable key column that is absent from the result makes the row unaddressable, so
			// the whole operation fails.
			if (colIdx == -1) {
				// Throw an invalid resultset exception
				throw ErrorFactory2.newException("", ErrorFactory2.format("The Result Set is not updatable. The result must be created with ResultSet.CONCUR_UPDATABLE. The primary keys are required and the query must contains only one table without functions and must select all primary keys from that table."), new Object[0]);
			}

			Object v = null;
			// A modified key column contributes its pending value, so after an update the SELECT
			// finds the row under its new key. With null rowValues, as from refreshRow, every key
			// comes from the current row.
			if (rowValues != null && rowValues.isModified(colIdx)) {
				v = rowValues.getValue(colIdx, -1);
			} else {
				// colIdx is zero-based and getObject is one-based, hence the +1. getObject also
				// fails when no row is current, and it returns the cached reload for this row when
				// there is one.
				v = rs.getObject(colIdx + 1);
			}
			keyDefs[colIdx] = col;
			keyValues[colIdx] = v;
		}
		addKeyParams(values, paramIdx, keyDefs, keyValues);

		// complete.
		return values;
	}

	/**
	 * Adds the key values, gathered by result column position, as parameters numbered on from
	 * paramIdx. Each type is taken from the table column's getPrecision value.
	 */
	private static void addKeyParams(List<QueryParameter> values, int paramIdx,
			ColumnDefinition[] keyDefs, Object[] keyValues) {
		for (int i = 0; i < keyDefs.length; i++) {
			if (keyDefs[i] == null) {
				continue;
			}
			values.add(new QueryParameter("@" + paramIdx++, keyDefs[i].getPrecision(), keyValues[i]));
		}
	}

	private static List<QueryParameter> collectSetParams(
			PendingRowValues rowValues, AbstractResultSet rs,
			ColumnDefinition[] keyColumns,
			ColumnDefinition[] resultSetColumns) throws Exception {
		List<QueryParameter> values = new ArrayList<QueryParameter>();

		int paramIdx = 1;
		// Collect parameter
		// - New value
		for (int i = 0; i < resultSetColumns.length; i++) {
			// rowValues must not be null here. updateRow calls this only after checking
			// pendingUpdate.
			if (!rowValues.isModified(i)) {
				continue;
			}

			// Add value
			Object v = rowValues.getValue(i, -1);
			QueryParameter param = new QueryParameter("@" + paramIdx++, resultSetColumns[i].getPrecision(), v);
			values.add(param);
		}

		// - Primary key
		// Key values are gathered by result column position so that they bind in the same order
		// as the WHERE clause.
		ColumnDefinition[] keyDefs = new ColumnDefinition[resultSetColumns.length];
		Object[] keyValues = new Object[resultSetColumns.length];
		for (int i = 0; i < keyColumns.length; i++) {
			ColumnDefinition col = keyColumns[i];
			if (!col.isWritable()) {
				continue;
			}

			// Find column index
			int colIdx = indexOfColumn(resultSetColumns, col.getIdentifier());
			if (colIdx == -1) {
				// Throw an invalid resultset exception
				throw ErrorFactory2.newException("", ErrorFactory2.format("The Result Set is not updatable. The result must be created with ResultSet.CONCUR_UPDATABLE. The primary keys are required and the query must contains only one table without functions and must select all primary keys from that table."), new Object[0]);
			}

			// Key values here are always read from the current row and never from the pending
			// values, so the row is looked up as it was before this update.
			keyDefs[colIdx] = col;
			keyValues[colIdx] = rs.getObject(colIdx + 1);
		}
		addKeyParams(values, paramIdx, keyDefs, keyValues);

		// complete.
		return values;
	}

	/**
	 * rowValues may be null, which is the refreshRow case; then every key value is read from the
	 * current row.
	 */
	private void reloadRow(PendingRowValues rowValues) throws SQLException {
		try {
			// check updatable
			this.checkUpdatable();

			// get earliest table.
			TableRef tableRef = statement.getStatement().getQueryHandle().getResultSetInfo().getMainTable();
			ColumnDefinition[] idColumns = this.getDataConnection()
					.getColumns(tableRef.getCatalog(), tableRef.getSchema(), tableRef.getName());

			// create select query
			String query = buildSelectQuery(tableRef.getName());

			// create query object
			StatementFactory stmtFactory = new StatementFactory();
			PreparedQuery fromPstmt = stmtFactory.prepare(
					this.getDataConnection(), 1,
					query);
			RowCursor resultSet = null;
			try {
				resultSet = fromPstmt.execute(collectKeyParams(rowValues,
						this, idColumns, this.columns));

				// Load the first row
				if (resultSet.next()) {
					// The array has one slot per result column and is filled by zero-based
					// position. This relies on buildSelectQuery listing every result column in the
					// same order.
					Object[] values = new Object[this.columns.length];
					for (int i = 0; i < this.columns.length; i++) {
						values[i] = resultSet.getObject(i);
					}

					// Create cache and put
					if (this.rowCache == null) {
						this.rowCache = new RowCache();						
					}
					// The cache is keyed by rowIndex, so later reads of this row position come
					// from these values rather than from the cursor.
					this.rowCache.put(this.rowIndex, values);

				} else {
					// Remove row cache
					if (this.rowCache != null) {
						// When the row is no longer found, its cache entry is dropped and reads of
						// this position fall back to the cursor.
						this.rowCache.remove(this.rowIndex);
					}
				}
			} finally {
				// Close failures are swallowed so that they cannot replace the outcome of the
				// reload.
				try {
					if (resultSet != null) {
						resultSet.close();
					}
				} catch (Exception ignored) {
				}
				try {
					if (fromPstmt != null) {
						fromPstmt.close();
					}
				} catch (Exception ignored) {
				}
			}
		} catch (Exception ex) {
			throw new DriverException(ErrorFormatter.format(ex));
		}
	}

	private void setUpdateValue(int index, Object value, int valueType)
			throws SQLException {
		// The index is zero-based here; every public update method subtracts 1 from the JDBC
		// column index before calling.
		if (this.columns == null) {
			throw new DriverException(ErrorFactory2.format("Not support the data type."));
		} else if ((-1 < index) && (index < this.columns.length)) {
			// For update
		} else {
			throw new DriverException(ErrorFactory2.format("Index out of range: The index must be between 1 and {0}.", this.columns.length));
		}

		// Fast validation
		ColumnDefinition column = this.columns[index];
		// Read-only columns are rejected before any pending state is created, so a failed call
		// leaves earlier pending values untouched.
		if (column.isReadOnly()) {
			throw new DriverException(ErrorFactory2.format("Column [{0}] could not be updated. This column is read-only.", column.getIdentifier()));
		}

		// Auto detect the type
		if (valueType == Types.JAVA_OBJECT) {
			// For updateObject, the SQL type comes from the runtime class, tested in this order.
			// Date, Time and Timestamp here are the java.sql classes, so a plain java.util.Date,
			// like any other unlisted class, is rejected.
			if (value == null) {
				valueType = Types.NULL;

			} else if (value instanceof Boolean) {
				valueType = Types.BOOLEAN;

			} else if (value instanceof Byte) {
				valueType = Types.TINYINT;

			} else if (value instanceof Short) {
				valueType = Types.SMALLINT;

			} else if (value instanceof Integer) {
				valueType = Types.INTEGER;

			} else if (value instanceof Long) {
				valueType = Types.BIGINT;

			} else if (value instanceof Double) {
				valueType = Types.DOUBLE;

			} else if (value instanceof Float) {
				valueType = Types.FLOAT;

			} else if (value instanceof Date) {
				valueType = Types.DATE;

			} else if (value instanceof Time) {
				valueType = Types.TIME;

			} else if (value instanceof Timestamp) {
				valueType = Types.TIMESTAMP;

			} else if (value instanceof BigDecimal) {
				valueType = Types.DECIMAL;

			} else if (value instanceof String) {
				valueType = Types.VARCHAR;

			} else {
				throw new DriverException(ErrorFactory2.format("Not support the data type."));
			}
		}

		// Convert type
		if (value == null) {
			// SQL NULL is stored as is
		} else if (valueType == Types.DATE) {
			// NOTE: Convert to DateTimeValue
			Date d = (Date) value;
			// The deprecated getters give years since 1900 and a zero-based month.
			value = new DateTimeValue(d.getYear() + 1900, d.getMonth() + 1, d.getDate());

		} else if (valueType == Types.TIME) {
			// NOTE: Convert to DateTimeValue
			Time d = (Time) value;
			// A TIME value carries the first day of year 1; only the clock fields are kept.
			value = new DateTimeValue(1, 1, 1, d.getHours(), d.getMinutes(), d
					.getSeconds());

		} else if (valueType == Types.TIMESTAMP) {
			// NOTE: Convert to DateTimeValue
			Timestamp d = (Timestamp) value;
			// Milliseconds are passed on as well, so sub-second precision set on the Timestamp
			// reaches the pending value.
			value = new DateTimeValue(d.getYear() + 1900, d.getMonth() + 1, d.getDate(),
					d.getHours(), d.getMinutes(), d.getSeconds(), d.getNanos() / 1000000);
		}

		// Lazy loading update row
		if (this.pendingUpdate == null) {
			// Created lazily with one slot per result column. Navigation discards it through
			// clearUpdateRow, so pending values never carry over to another row.
			this.pendingUpdate = new PendingRowValues(null, new Object[this.columns.length]);
		}
		// Set data
		this.pendingUpdate.setValue(index, value);
	}

	private void checkUpdatable() throws Exception {
		// Before the first next() or absolute(), or after close(), rowIndex is negative and no row
		// can be updated or reloaded.
		if (this.rowIndex < 0) {
			throw ErrorFactory2.newException("", ErrorFactory2.format(
					"You must iterate through the result set and check for the next row before reading from it."), new Object[0]);
		}

		// Each of the following conditions raises the same not-updatable error. Updates need
		// result set info naming one table, a query that is not complex, a data connection and
		// cached columns.
		QueryHandle query = this.statement.getStatement().getQueryHandle();
		ResultSetInfo rs = (query == null) ? null : query.getResultSetInfo();
		if (rs == null) {
			// Throw an invalid resultset exception
			throw ErrorFactory2.newException("", ErrorFactory2.format("The Result Set is not updatable. The result must be created with ResultSet.CONCUR_UPDATABLE. The primary keys are required and the query must contains only one table without functions and must select all primary keys from that table."), new Object[0]);

		} else if (rs.getMainTable() == null) {
			// Throw an invalid resultset exception
			throw ErrorFactory2.newException("", ErrorFactory2.format("The Result Set is not updatable. The result must be created with ResultSet.CONCUR_UPDATABLE. The primary keys are required and the query must contains only one table without functions and must select all primary keys from that table."), new Object[0]);

		} else if (!rs.isFlattenable()) {
			// Throw an invalid resultset exception
			throw ErrorFactory2.newException("", ErrorFactory2.format("The Result Set is not updatable. The result must be created with ResultSet.CONCUR_UPDATABLE. The primary keys are required and the query must contains only one table without functions and must select all primary keys from that table."), new Object[0]);

		} else if (this.getDataConnection() == null) {
			// Throw an invalid resultset exception
			throw ErrorFactory2.newException("", ErrorFactory2.format("The Result Set is not updatable. The result must be created with ResultSet.CONCUR_UPDATABLE. The primary keys are required and the query must contains only one table without functions and must select all primary keys from that table."), new Object[0]);

		} else if (this.columns == null) {
			// Throw an invalid resultset exception
			throw ErrorFactory2.newException("", ErrorFactory2.format("The Result Set is not updatable. The result must be created with ResultSet.CONCUR_UPDATABLE. The primary keys are required and the query must contains only one table without functions and must select all primary keys from that table."), new Object[0]);
		}
	}
}
