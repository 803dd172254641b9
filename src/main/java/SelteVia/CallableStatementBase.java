package SelteVia;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

/**
 * The base of the driver's java.sql.CallableStatement: a procedure call whose parameters may be
 * given by position or by name; its output values are read from the first row of its result.
 */
public abstract class CallableStatementBase extends PreparedStatementBase implements CallableStatement {
	private final Map<String, Object> namedParameters = new java.util.LinkedHashMap<String, Object>();

	public CallableStatementBase(String sql, ConnectionWrapper connection) throws SQLException {
		super(toExec(sql, connection), connection);
	}

	/**
	 * The JDBC call forms as EXEC: "{call name(a, b)}" passes its arguments to the procedure's
	 * input parameters in order, and a bare name calls the procedure without arguments.
	 */
	private static String toExec(String sql, ConnectionWrapper connection) throws SQLException {
		java.util.regex.Matcher call = java.util.regex.Pattern.compile("(?is)\\s*\\{\\s*call\\s+([\\w.]+)\\s*(?:\\((.*)\\))?\\s*\\}\\s*").matcher(sql);
		if (!call.matches())
			return sql.trim().matches("[\\w.]+") ? "EXEC " + sql.trim() : sql;
		StringBuilder exec = new StringBuilder("EXEC ").append(call.group(1));
		String arguments = call.group(2) == null ? "" : call.group(2).trim();
		if (arguments.length() > 0) {
			java.util.List<String> inputs = new java.util.ArrayList<String>();
			try {
				for (ProcedureParameterInfo parameter : connection.getDataConnection().getProcedureParameters(null, null, call.group(1)))
					if (parameter.getDirection() == DatabaseMetaData.procedureColumnIn || parameter.getDirection() == DatabaseMetaData.procedureColumnInOut)
						inputs.add(parameter.getParameterName());
			} catch (Exception ex) {
				throw new DriverException(ErrorFormatter.format(ex));
			}
			String[] values = StringUtil2.split(arguments, true, ",");
			for (int i = 0; i < values.length; i++) {
				if (i >= inputs.size())
					throw new DriverException(ErrorFactory2.formatMessage("The procedure {0} takes {1} arguments.", new Object[] {call.group(1), inputs.size()}));
				exec.append(i == 0 ? " " : ", ").append(inputs.get(i)).append(" = ").append(values[i]);
			}
		}
		return exec.toString();
	}

	/** Keeps the value of the named parameter (passed as @name). */
	protected void setNamedParameter(String name, Object value) throws SQLException {
		checkOpen();
		namedParameters.put(name.startsWith("@") ? name : "@" + name, value);
	}

	@Override
	protected java.util.List<QueryParameter> getParameters() {
		java.util.List<QueryParameter> list = super.getParameters();
		for (Map.Entry<String, Object> entry : namedParameters.entrySet())
			list.add(new QueryParameter(entry.getKey(), Types.VARCHAR, entry.getValue()));
		return list;
	}

	/** The parameters of the procedure called, from the connection's metadata. */
	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		String[] words = sql.trim().split("\\s+");
		try {
			return connection.createClassFactory().createCallableParameterMetaData(
				connection.getDataConnection().getProcedureParameters(null, null, words.length > 1 ? words[1] : words[0]));
		} catch (SqlException ex) {
			throw new DriverException(ErrorFormatter.format(ex));
		}
	}

	/** The result of the call, on its first row. */
	private ResultSet getResultRow() throws SQLException {
		if (resultSet == null)
			throw new DriverException(ErrorFactory2.formatMessage("The procedure has not been executed.", new Object[0]));
		if (resultSet.getRow() == 0 && !resultSet.next())
			throw new DriverException(ErrorFactory2.formatMessage("The procedure returned no output values.", new Object[0]));
		return resultSet;
	}

	public Array getArray(int p0) throws SQLException {
		return getResultRow().getArray(p0);
	}

	public Array getArray(String p0) throws SQLException {
		return getResultRow().getArray(p0);
	}

	public BigDecimal getBigDecimal(int p0) throws SQLException {
		return getResultRow().getBigDecimal(p0);
	}

	public BigDecimal getBigDecimal(int p0, int p1) throws SQLException {
		return getResultRow().getBigDecimal(p0, p1);
	}

	public BigDecimal getBigDecimal(String p0) throws SQLException {
		return getResultRow().getBigDecimal(p0);
	}

	public Blob getBlob(int p0) throws SQLException {
		return getResultRow().getBlob(p0);
	}

	public Blob getBlob(String p0) throws SQLException {
		return getResultRow().getBlob(p0);
	}

	public boolean getBoolean(int p0) throws SQLException {
		return getResultRow().getBoolean(p0);
	}

	public boolean getBoolean(String p0) throws SQLException {
		return getResultRow().getBoolean(p0);
	}

	public byte getByte(int p0) throws SQLException {
		return getResultRow().getByte(p0);
	}

	public byte getByte(String p0) throws SQLException {
		return getResultRow().getByte(p0);
	}

	public byte[] getBytes(int p0) throws SQLException {
		return getResultRow().getBytes(p0);
	}

	public byte[] getBytes(String p0) throws SQLException {
		return getResultRow().getBytes(p0);
	}

	public Reader getCharacterStream(int p0) throws SQLException {
		return getResultRow().getCharacterStream(p0);
	}

	public Reader getCharacterStream(String p0) throws SQLException {
		return getResultRow().getCharacterStream(p0);
	}

	public Clob getClob(int p0) throws SQLException {
		return getResultRow().getClob(p0);
	}

	public Clob getClob(String p0) throws SQLException {
		return getResultRow().getClob(p0);
	}

	public Date getDate(int p0) throws SQLException {
		return getResultRow().getDate(p0);
	}

	public Date getDate(int p0, Calendar p1) throws SQLException {
		return getResultRow().getDate(p0, p1);
	}

	public Date getDate(String p0) throws SQLException {
		return getResultRow().getDate(p0);
	}

	public Date getDate(String p0, Calendar p1) throws SQLException {
		return getResultRow().getDate(p0, p1);
	}

	public double getDouble(int p0) throws SQLException {
		return getResultRow().getDouble(p0);
	}

	public double getDouble(String p0) throws SQLException {
		return getResultRow().getDouble(p0);
	}

	public float getFloat(int p0) throws SQLException {
		return getResultRow().getFloat(p0);
	}

	public float getFloat(String p0) throws SQLException {
		return getResultRow().getFloat(p0);
	}

	public int getInt(int p0) throws SQLException {
		return getResultRow().getInt(p0);
	}

	public int getInt(String p0) throws SQLException {
		return getResultRow().getInt(p0);
	}

	public long getLong(int p0) throws SQLException {
		return getResultRow().getLong(p0);
	}

	public long getLong(String p0) throws SQLException {
		return getResultRow().getLong(p0);
	}

	public Reader getNCharacterStream(int p0) throws SQLException {
		return getResultRow().getNCharacterStream(p0);
	}

	public Reader getNCharacterStream(String p0) throws SQLException {
		return getResultRow().getNCharacterStream(p0);
	}

	public NClob getNClob(int p0) throws SQLException {
		return getResultRow().getNClob(p0);
	}

	public NClob getNClob(String p0) throws SQLException {
		return getResultRow().getNClob(p0);
	}

	public String getNString(int p0) throws SQLException {
		return getResultRow().getNString(p0);
	}

	public String getNString(String p0) throws SQLException {
		return getResultRow().getNString(p0);
	}

	public Object getObject(int p0) throws SQLException {
		return getResultRow().getObject(p0);
	}

	public <T> T getObject(int p0, Class<T> p1) throws SQLException {
		return getResultRow().getObject(p0, p1);
	}

	public Object getObject(int p0, Map<String, Class<?>> p1) throws SQLException {
		return getResultRow().getObject(p0, p1);
	}

	public Object getObject(String p0) throws SQLException {
		return getResultRow().getObject(p0);
	}

	public <T> T getObject(String p0, Class<T> p1) throws SQLException {
		return getResultRow().getObject(p0, p1);
	}

	public Object getObject(String p0, Map<String, Class<?>> p1) throws SQLException {
		return getResultRow().getObject(p0, p1);
	}

	public Ref getRef(int p0) throws SQLException {
		return getResultRow().getRef(p0);
	}

	public Ref getRef(String p0) throws SQLException {
		return getResultRow().getRef(p0);
	}

	public RowId getRowId(int p0) throws SQLException {
		return getResultRow().getRowId(p0);
	}

	public RowId getRowId(String p0) throws SQLException {
		return getResultRow().getRowId(p0);
	}

	public SQLXML getSQLXML(int p0) throws SQLException {
		return getResultRow().getSQLXML(p0);
	}

	public SQLXML getSQLXML(String p0) throws SQLException {
		return getResultRow().getSQLXML(p0);
	}

	public short getShort(int p0) throws SQLException {
		return getResultRow().getShort(p0);
	}

	public short getShort(String p0) throws SQLException {
		return getResultRow().getShort(p0);
	}

	public String getString(int p0) throws SQLException {
		return getResultRow().getString(p0);
	}

	public String getString(String p0) throws SQLException {
		return getResultRow().getString(p0);
	}

	public Time getTime(int p0) throws SQLException {
		return getResultRow().getTime(p0);
	}

	public Time getTime(int p0, Calendar p1) throws SQLException {
		return getResultRow().getTime(p0, p1);
	}

	public Time getTime(String p0) throws SQLException {
		return getResultRow().getTime(p0);
	}

	public Time getTime(String p0, Calendar p1) throws SQLException {
		return getResultRow().getTime(p0, p1);
	}

	public Timestamp getTimestamp(int p0) throws SQLException {
		return getResultRow().getTimestamp(p0);
	}

	public Timestamp getTimestamp(int p0, Calendar p1) throws SQLException {
		return getResultRow().getTimestamp(p0, p1);
	}

	public Timestamp getTimestamp(String p0) throws SQLException {
		return getResultRow().getTimestamp(p0);
	}

	public Timestamp getTimestamp(String p0, Calendar p1) throws SQLException {
		return getResultRow().getTimestamp(p0, p1);
	}

	public URL getURL(int p0) throws SQLException {
		return getResultRow().getURL(p0);
	}

	public URL getURL(String p0) throws SQLException {
		return getResultRow().getURL(p0);
	}

	public void registerOutParameter(int p0, int p1) throws SQLException {
	}

	public void registerOutParameter(int p0, int p1, int p2) throws SQLException {
	}

	public void registerOutParameter(int p0, int p1, String p2) throws SQLException {
	}

	public void registerOutParameter(String p0, int p1) throws SQLException {
	}

	public void registerOutParameter(String p0, int p1, int p2) throws SQLException {
	}

	public void registerOutParameter(String p0, int p1, String p2) throws SQLException {
	}

	public void setAsciiStream(String p0, InputStream p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setAsciiStream(String p0, InputStream p1, int p2) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setAsciiStream(String p0, InputStream p1, long p2) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setBigDecimal(String p0, BigDecimal p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setBinaryStream(String p0, InputStream p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setBinaryStream(String p0, InputStream p1, int p2) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setBinaryStream(String p0, InputStream p1, long p2) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setBlob(String p0, InputStream p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setBlob(String p0, InputStream p1, long p2) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setBlob(String p0, Blob p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setBoolean(String p0, boolean p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setByte(String p0, byte p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setBytes(String p0, byte[] p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setCharacterStream(String p0, Reader p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setCharacterStream(String p0, Reader p1, int p2) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setCharacterStream(String p0, Reader p1, long p2) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setClob(String p0, Reader p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setClob(String p0, Reader p1, long p2) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setClob(String p0, Clob p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setDate(String p0, Date p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setDate(String p0, Date p1, Calendar p2) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setDouble(String p0, double p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setFloat(String p0, float p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setInt(String p0, int p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setLong(String p0, long p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setNCharacterStream(String p0, Reader p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setNCharacterStream(String p0, Reader p1, long p2) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setNClob(String p0, Reader p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setNClob(String p0, Reader p1, long p2) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setNClob(String p0, NClob p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setNString(String p0, String p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setNull(String p0, int p1) throws SQLException {
		setNamedParameter(p0, null);
	}

	public void setNull(String p0, int p1, String p2) throws SQLException {
		setNamedParameter(p0, null);
	}

	public void setObject(String p0, Object p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setObject(String p0, Object p1, int p2) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setObject(String p0, Object p1, int p2, int p3) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setRowId(String p0, RowId p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setSQLXML(String p0, SQLXML p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setShort(String p0, short p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setString(String p0, String p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setTime(String p0, Time p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setTime(String p0, Time p1, Calendar p2) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setTimestamp(String p0, Timestamp p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setTimestamp(String p0, Timestamp p1, Calendar p2) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public void setURL(String p0, URL p1) throws SQLException {
		setNamedParameter(p0, p1);
	}

	public boolean wasNull() throws SQLException {
		return getResultRow().wasNull();
	}

}
