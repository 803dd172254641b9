/*
 * Result set over a row cursor that adds lazily built, cached metadata. The first getMetaData call
 * builds the metadata through the connection's class factory, and later calls return that same
 * object.
 */
package cdata.jdbc.googlebigquery;

import SelteVia.AbstractCursor;
import SelteVia.AbstractResultSet;
import SelteVia.AbstractResource;
import SelteVia.ConnectionWrapper;
import SelteVia.DriverException;
import SelteVia.ErrorFormatter;
import SelteVia.RowCursor;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class GoogleBigQueryResultSet  extends AbstractResultSet implements ResultSet {

  private ResultSetMetaData metaData;

  GoogleBigQueryResultSet(RowCursor cursor, ConnectionWrapper connection) throws SQLException {
    super(cursor, connection);
  }

  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    // metaData is assigned only when the build succeeds, so after a failure the next call tries
    // again.
    if (metaData == null) {
      try {
        AbstractResource table = null;
        // Cursors other than AbstractCursor give no source table, so the metadata is then built
        // with a null table.
        if (this.cursor instanceof AbstractCursor) {
          table = ((AbstractCursor) this.cursor).getResource();
        }
        metaData = connection.createClassFactory().createResultSetMetaData(connection, cursor.getColumns(), table);
      } catch (Exception ex) {
        throw new DriverException(ErrorFormatter.format(ex));
      }
    }
    return metaData;
  }
}
