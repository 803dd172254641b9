/*
 * Declares a cursor contract: row presence, values by column index, source table reference and
 * column metadata.
 */
package SelteVia;

public interface RowCursor2
{
  public boolean hasRows();

  public Object getValue(int columnIndex) throws DataException;

  public TableRef getTableRef() throws DataException;

  public ColumnInfo[] getColumns() throws DataException;
}
