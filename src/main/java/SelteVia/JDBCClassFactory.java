package SelteVia;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/** Makes the driver's JDBC objects for a connection: statements, result sets and their metadata. */
public interface JDBCClassFactory {
  Statement createStatement(ConnectionWrapper connection) throws SQLException;

  PreparedStatement createPreparedStatement(String sql, ConnectionWrapper connection) throws SQLException;

  ResultSet createResultSet(RowCursor cursor, ConnectionWrapper connection) throws SQLException;

  CallableStatement createCallableStatement(String sql, ConnectionWrapper connection) throws SQLException;

  DatabaseMetaData createDatabaseMetaData(ConnectionWrapper connection) throws SQLException;

  ResultSetMetaData createResultSetMetaData(ConnectionWrapper connection, AttributeType[] columns, AbstractResource table) throws SQLException;

  ParameterMetaData createPreparedParameterMetaData(int columnCount) throws SQLException;

  ParameterMetaData createCallableParameterMetaData(ProcedureParameterCollection procedureParams) throws SQLException;
}
