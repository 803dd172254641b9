package SelteVia;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The base of the driver's java.sql.ResultSetMetaData, read from the result's column
 * definitions (their SQL type in getPrecision, column size in getScale, numeric precision and
 * scale in getMaxLength and getNullability, type name in getDescription, the nullable flag in
 * isAutoIncrement and auto-increment in isSearchable, as the metadata rows store them).
 */
public abstract class ResultSetMetaDataBase implements ResultSetMetaData {
	protected final ConnectionWrapper connection;
	protected final AttributeType[] columns;
	protected final AbstractResource table;

	public ResultSetMetaDataBase(ConnectionWrapper connection, AttributeType[] columns, AbstractResource table) throws SQLException {
		this.connection = connection;
		this.columns = columns == null ? new AttributeType[0] : columns;
		this.table = table;
	}

	protected AttributeType column(int column) throws SQLException {
		if (column < 1 || column > columns.length)
			throw new DriverException(ErrorFactory2.formatMessage("The column index [{0}] is out of range (1 to {1}).", new Object[] {column, columns.length}));
		return columns[column - 1];
	}

	public int getColumnCount() throws SQLException {
		return columns.length;
	}

	public String getColumnName(int column) throws SQLException {
		return column(column).getIdentifier();
	}

	public String getColumnLabel(int column) throws SQLException {
		String label = column(column).getDisplayName();
		return label == null ? getColumnName(column) : label;
	}

	public int getColumnType(int column) throws SQLException {
		return column(column).getPrecision();
	}

	public String getColumnTypeName(int column) throws SQLException {
		return column(column).getDescription();
	}

	public String getColumnClassName(int column) throws SQLException {
		switch (getColumnType(column)) {
			case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return Integer.class.getName();
			case Types.BIGINT: return Long.class.getName();
			case Types.DOUBLE: case Types.FLOAT: case Types.REAL: return Double.class.getName();
			case Types.DECIMAL: case Types.NUMERIC: return java.math.BigDecimal.class.getName();
			case Types.BOOLEAN: case Types.BIT: return Boolean.class.getName();
			case Types.DATE: return java.sql.Date.class.getName();
			case Types.TIME: return java.sql.Time.class.getName();
			case Types.TIMESTAMP: return java.sql.Timestamp.class.getName();
			case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: return byte[].class.getName();
			default: return String.class.getName();
		}
	}

	public int getColumnDisplaySize(int column) throws SQLException {
		return column(column).getScale();
	}

	public int getPrecision(int column) throws SQLException {
		AttributeType c = column(column);
		return c.getMaxLength() > 0 ? c.getMaxLength() : c.getScale();
	}

	public int getScale(int column) throws SQLException {
		return column(column).getNullability();
	}

	public String getTableName(int column) throws SQLException {
		return column(column).getLabel();
	}

	public String getSchemaName(int column) throws SQLException {
		return column(column).getPrefix();
	}

	public String getCatalogName(int column) throws SQLException {
		return column(column).getNamespace();
	}

	public int isNullable(int column) throws SQLException {
		return column(column).isAutoIncrement() ? columnNullable : columnNoNulls;
	}

	public boolean isAutoIncrement(int column) throws SQLException {
		return column(column).isSearchable();
	}

	public boolean isCaseSensitive(int column) throws SQLException {
		return column(column).isCaseSensitive();
	}

	public boolean isSearchable(int column) throws SQLException {
		return true;
	}

	public boolean isCurrency(int column) throws SQLException {
		return false;
	}

	public boolean isSigned(int column) throws SQLException {
		return column(column).isSigned();
	}

	public boolean isReadOnly(int column) throws SQLException {
		return column(column).isReadOnly();
	}

	public boolean isWritable(int column) throws SQLException {
		return !column(column).isReadOnly();
	}

	public boolean isDefinitelyWritable(int column) throws SQLException {
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new DriverException(ErrorFactory2.formatMessage("The metadata does not wrap {0}.", new Object[] {iface.getName()}));
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
