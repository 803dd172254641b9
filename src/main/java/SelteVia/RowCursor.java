package SelteVia;

/** Rows of a result read forward or by position: the columns, the current row's values and the update count. */
public interface RowCursor {
  AttributeType[] getColumns() throws Exception;

  boolean next() throws Exception;

  boolean previous() throws Exception;

  boolean moveTo(int row) throws Exception;

  /** The value of column index (0-based) of the current row, converted to the java.sql.Types type (-1: as stored). */
  Object getValue(int index, int type) throws Exception;

  Object getObject(int index) throws Exception;

  int getUpdateCount() throws Exception;

  void close() throws Exception;
}
