/*
 * Adapts a JDBC ResultSet read from the query cache to the cursor interface. Navigation calls go
 * straight to the result set, and a separate 0-based rowIndex is kept in step with them. Values
 * are read by 0-based column index. Stored marker strings become booleans again and dates are
 * wrapped as DateTimeValue, then formatValue returns the raw value, its text or a converted value,
 * depending on the format type. Every JDBC failure is rethrown as SqlException with a formatted
 * message. Closing releases the cache's connection before the base cursor closes.
 */
package SelteVia;

import java.sql.ResultSet;
import java.util.Date;

public class CacheResultSet extends AbstractCursor
{
	private QueryCache source;
	private ResultSet resultSet;
	private int rowIndex;
	private boolean fetchEnabled = true;

	public CacheResultSet(QueryCache source, ResultSet resultSet, CacheTable cacheTable, GoogleBigQueryConnectionBase connection) throws Exception
	{
		super(cacheTable, connection, null);
		this.source = source;
		this.resultSet = resultSet;
		// -1 means before the first row, so the first successful next() moves it to 0.
		this.rowIndex = -1;
	}
	
	/**
	 * Used only by copy(), which fills every field through copyTo.
	 */
	private CacheResultSet()
	{
	}
	
	public void setFetchEnabled(boolean enabled)
	{
		this.fetchEnabled = enabled;
	}

	@Override
	public void registerListener(Visitor2 visitor)
	{
	}

	@Override
	public boolean previous() throws Exception
	{
		try
		{
			boolean retValue = resultSet.previous();
			if (retValue)
			{
				// JDBC rows are 1-based, so landing on row 3 gives rowIndex 2; the index changes
				// only when the move succeeds.
				rowIndex = resultSet.getRow() - 1;
			}
			return retValue;
		}
		catch (Exception e)
		{
			throw new SqlException("CacheResultSet", ErrorFormatter.format(e));
		}
	}

	@Override
	public boolean next() throws Exception
	{
		try
		{
			boolean retValue = resultSet.next();
			if (retValue)
			{
				// Counted rather than read back: starting from -1, three successful calls leave
				// rowIndex at 2.
				rowIndex++;
			}
			return retValue;
		}
		catch (Exception e)
		{
			throw new SqlException("CacheResultSet", ErrorFormatter.format(e));
		}
	}

	@Override
	public boolean absolute(int nRow) throws Exception
	{
		try
		{
			boolean retValue = resultSet.absolute(nRow);
			if (retValue)
			{
				// absolute(5) landing on row 5 sets rowIndex to 4.
				rowIndex = resultSet.getRow() - 1;
			}
			return retValue;
		}
		catch (Exception e)
		{
			throw new SqlException("CacheResultSet", ErrorFormatter.format(e));
		}
	}

	@Override
	public int getRow() throws SqlException
	{
		try
		{
			return resultSet.getRow();
		}
		catch (Exception e)
		{
			throw new SqlException("CacheResultSet", ErrorFormatter.format(e));
		}
	}

	@Override
	public Object getValue(int index) throws SqlException
	{
		// Format type -1 takes the raw-value branch of formatValue.
		return formatValue(index, -1, 0);
	}

	@Override
	protected Object formatValue(int index, int formatType, int options) throws SqlException
	{
		Object rawObj = readObject(index);
		// Dates are wrapped before any branch, so even raw values come back as DateTimeValue
		// rather than java.util.Date.
		if (rawObj instanceof Date)
		{
			rawObj = new DateTimeValue((Date)rawObj);
		}

		// Type 12 returns text and -1 returns the value; any other type is converted from the
		// value's text form with the given options.
		if (formatType == 12)
		{
			return ValueConverter.toText(rawObj);
		}
		
		if (formatType == -1)
		{
			return rawObj;
		}

		String val = ValueConverter.toText(rawObj);
		return ValueConverter.convert(val, formatType, options);
	}

	@Override
	public AbstractCursor copy() throws Exception
	{
		CacheResultSet copy = new CacheResultSet();
		copyTo(copy);
		return copy;
	}

	@Override
	public void close() throws Exception
	{
		try
		{
			// super.close() runs even if releasing the connection throws.
			this.source.releaseConnection();
		}
		catch (Exception e)
		{
			throw new SqlException("CacheResultSet", ErrorFormatter.format(e));
		}
		finally
		{
			super.close();
		}
	}

	@Override
	protected void copyTo(AbstractCursor copy)
	{
		// Expects a CacheResultSet, as copy() creates. The copy holds the same ResultSet object,
		// so moving either cursor moves the shared position, while rowIndex is copied by value.
		CacheResultSet copy2 = (CacheResultSet)copy;
		copy2.source = this.source;
		copy2.resultSet = this.resultSet;
		copy2.rowIndex = this.rowIndex;
		copy2.fetchEnabled = this.fetchEnabled;
		super.copyTo(copy2);
	}

	private Object readObject(int index) throws SqlException
	{
		try
		{
			// The cursor's 0-based column index maps to JDBC's 1-based one.
			Object o = resultSet.getObject(index + 1);
			
			if (o instanceof String)
			{
				String s = (String)o;

				// boolean values are stored in the cache as marker strings
				if ("__0_false__".equals(s))
				{
					return false;
				}
				
				if ("__1_true__".equals(s))
				{
					return true;
				}
			}
			
			// Other strings and non-string values pass through unchanged.
			return o;
		}
		catch (Exception e)
		{
			throw new SqlException("CacheResultSet", ErrorFormatter.format(e));
		}
	}
	/** The columns of the cache query's result, as its result set describes them. */
	@Override
	public AttributeType[] getColumns() throws Exception
	{
		// Built once and kept in the inherited field, so later calls return the same array.
		if (columns == null)
		{
			java.sql.ResultSetMetaData meta = resultSet.getMetaData();
			columns = new AttributeType[meta.getColumnCount()];
			for (int i = 0; i < columns.length; i++)
			{
				String name = meta.getColumnName(i + 1);
				// The column name fills both name arguments, and each metadata call uses the
				// 1-based JDBC column number.
				columns[i] = new AttributeType(i, name, null, null, meta.getTableName(i + 1), name, meta.getColumnType(i + 1), meta.getColumnDisplaySize(i + 1),
					meta.getPrecision(i + 1), meta.getScale(i + 1), meta.getColumnTypeName(i + 1), true, false, false, true, true, false, false, null, null, null);
			}
		}
		return columns;
	}
	/** The 0-based position of the current row, -1 before the first. */
	@Override
	public int getRowIndex() throws SqlException
	{
		return rowIndex;
	}
}
