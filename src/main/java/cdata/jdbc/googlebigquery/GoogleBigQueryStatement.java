/*
 * Plain statement type made by the class factory, with all behaviour inherited from the result
 * statement base.
 */
package cdata.jdbc.googlebigquery;

import SelteVia.ConnectionWrapper;
import SelteVia.ResultStatement;

import java.sql.SQLException;
import java.sql.Statement;

public class GoogleBigQueryStatement extends ResultStatement implements Statement {

  public GoogleBigQueryStatement(ConnectionWrapper connection) throws SQLException { 
    super(connection);
  }
}
