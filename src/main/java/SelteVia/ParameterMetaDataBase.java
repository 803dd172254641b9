package SelteVia;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The base of the driver's java.sql.ParameterMetaData: for a prepared statement, its parameter
 * markers (of unknown type, taken as text); for a call, the procedure's parameters.
 */
public abstract class ParameterMetaDataBase implements ParameterMetaData {
	private final int count;
	private final ProcedureMetadata procedure;

	public ParameterMetaDataBase(int count) throws SQLException {
		this.count = count;
		this.procedure = null;
	}

	public ParameterMetaDataBase(ProcedureMetadata procedure) throws SQLException {
		this.count = procedure.getCount();
		this.procedure = procedure;
	}

	private ProcedureParameterInfo parameter(int param) throws SQLException {
		if (param < 1 || param > count)
			throw new DriverException(ErrorFactory2.formatMessage("The parameter index [{0}] is out of range (1 to {1}).", new Object[] {param, count}));
		return procedure == null ? null : procedure.get(param - 1);
	}

	public int getParameterCount() throws SQLException {
		return count;
	}

	public int isNullable(int param) throws SQLException {
		ProcedureParameterInfo p = parameter(param);
		return p == null ? parameterNullableUnknown : p.getNullability();
	}

	public boolean isSigned(int param) throws SQLException {
		parameter(param);
		return false;
	}

	public int getPrecision(int param) throws SQLException {
		ProcedureParameterInfo p = parameter(param);
		return p == null ? 0 : p.getPrecision();
	}

	public int getScale(int param) throws SQLException {
		ProcedureParameterInfo p = parameter(param);
		return p == null ? 0 : p.getScale();
	}

	public int getParameterType(int param) throws SQLException {
		ProcedureParameterInfo p = parameter(param);
		return p == null ? Types.VARCHAR : p.getDataType();
	}

	public String getParameterTypeName(int param) throws SQLException {
		ProcedureParameterInfo p = parameter(param);
		return p == null ? "VARCHAR" : p.getTypeName();
	}

	public String getParameterClassName(int param) throws SQLException {
		parameter(param);
		return String.class.getName();
	}

	public int getParameterMode(int param) throws SQLException {
		ProcedureParameterInfo p = parameter(param);
		return p == null ? parameterModeIn : p.getDirection();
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
