package SelteVia;

import java.util.List;
import java.util.Vector;

/** Rows held in memory: a Vector of columns and a Vector of rows, each a Vector of values in column order. */
public class MemoryResultSet implements CacheOperation {
  private final Vector<AttributeType> columns;
  private final Vector<List<Object>> rows;
  private int position = -1;

  public MemoryResultSet(Vector columns, Vector rows) {
    this.columns = columns;
    this.rows = rows;
  }

  public AttributeType[] getColumns() {
    return columns.toArray(new AttributeType[columns.size()]);
  }

  public boolean next() {
    return moveTo(position + 1);
  }

  public boolean previous() {
    return moveTo(position - 1);
  }

  public boolean moveTo(int row) {
    position = Math.max(-1, Math.min(row, rows.size()));
    return position >= 0 && position < rows.size();
  }

  public Object getValue(int index, int type) {
    return getObject(index);
  }

  public Object getObject(int index) {
    return rows.get(position).get(index);
  }

  public int getUpdateCount() {
    return -1;
  }

  public void close() {
  }
}
