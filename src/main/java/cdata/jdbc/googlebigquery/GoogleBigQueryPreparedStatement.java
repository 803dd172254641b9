/*
 * Prepared statement type made by the class factory; it passes the SQL text and connection
 * unchanged to the shared base.
 */
package cdata.jdbc.googlebigquery;

import SelteVia.ConnectionWrapper;
import SelteVia.PreparedStatementBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class GoogleBigQueryPreparedStatement extends PreparedStatementBase implements PreparedStatement {

  public GoogleBigQueryPreparedStatement(String sql, ConnectionWrapper connection) throws SQLException { 
    super(sql, connection);
  }
}
