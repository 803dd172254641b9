/*
 * Factory through which the shared driver core obtains its JDBC objects. Each method passes its
 * arguments straight to the matching GoogleBigQuery subclass constructor and keeps no state, so
 * every call yields a fresh object. Result-set metadata also comes back through this factory,
 * because GoogleBigQueryResultSet builds it by asking the connection's class factory.
 */
package cdata.jdbc.googlebigquery;

import SelteVia.AbstractResource;
import SelteVia.AttributeType;
import SelteVia.ConnectionWrapper;
import SelteVia.JDBCClassFactory;
import SelteVia.ProcedureParameterCollection;
import SelteVia.RowCursor;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class GoogleBigQueryJDBCClassFactory implements JDBCClassFactory {

  @Override
  public Statement createStatement(ConnectionWrapper connection) throws SQLException {
    return new GoogleBigQueryStatement(connection);
  }

  @Override
  public PreparedStatement createPreparedStatement(String sql, ConnectionWrapper connection) throws SQLException {
    return new GoogleBigQueryPreparedStatement(sql, connection);
  }

  @Override
  public ResultSet createResultSet(RowCursor cursor, ConnectionWrapper connection) throws SQLException {
    return new GoogleBigQueryResultSet(cursor, connection);
  }

  @Override
  public CallableStatement createCallableStatement(String sql, ConnectionWrapper connection) throws SQLException {
    return new GoogleBigQueryCallableStatement(sql, connection);
  }

  @Override
  public DatabaseMetaData createDatabaseMetaData(ConnectionWrapper connection) throws SQLException {
    return new GoogleBigQueryDatabaseMetaData(connection);
  }

  /**
   * The table argument is null when the result set's cursor exposes no source resource.
   */
  @Override
  public ResultSetMetaData createResultSetMetaData(ConnectionWrapper connection, AttributeType[] columns, AbstractResource table) throws SQLException {
    return new GoogleBigQueryResultSetMetaData(connection, columns, table);
  }

  /**
   * Prepared-statement parameter metadata is sized only by a parameter count, while the callable
   * variant below is built from the procedure's parameter collection.
   */
  @Override
  public ParameterMetaData createPreparedParameterMetaData(int columnCount) throws SQLException {
    return new GoogleBigQueryPreparedParameterMetaData(columnCount);
  }

  @Override
  public ParameterMetaData createCallableParameterMetaData(ProcedureParameterCollection procedureParams) throws SQLException {
    return new GoogleBigQueryCallableParameterMetaData(procedureParams);
  }
}
