package cdata.jdbc.googlebigquery;

import SelteVia.ConnectionWrapper;
import SelteVia.CallableStatementBase;

import java.sql.CallableStatement;
import java.sql.SQLException;

/** 
 * A class for a CallableStatement
 */
public class GoogleBigQueryCallableStatement extends CallableStatementBase implements CallableStatement {

	/** 
	 * Creates CallableStatement for the GoogleBigQueryConnection
	 */
	public GoogleBigQueryCallableStatement(String sql, ConnectionWrapper wrapper) throws SQLException {
		// The SQL and its owning connection wrapper go straight to the base class; this class adds
		// nothing of its own.
		super(sql, wrapper);
	}

}
