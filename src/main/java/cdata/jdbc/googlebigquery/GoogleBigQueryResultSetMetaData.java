/*
 * Result-set metadata built from the column types and the optional source table. The
 * package-private constructor means only code in this package, such as the class factory, creates
 * it.
 */
package cdata.jdbc.googlebigquery;

import SelteVia.AbstractResource;
import SelteVia.AttributeType;
import SelteVia.ConnectionWrapper;
import SelteVia.ResultSetMetaDataBase;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class GoogleBigQueryResultSetMetaData extends ResultSetMetaDataBase implements ResultSetMetaData {

  GoogleBigQueryResultSetMetaData(ConnectionWrapper connection, AttributeType[] columns, AbstractResource table) throws SQLException {
    super(connection, columns, table);
  }
}
