package SelteVia;

import java.util.ArrayList;
import java.util.List;

/** Rows held in memory: each item is a row, and its names (in order of first use) are the string columns. */
public class ListCursor implements RowCursor {
  private final List<Column> items;
  private final List<String> names = new ArrayList<String>();
  private int position = -1;

  public ListCursor(List<Column> items, CacheTable statement, GoogleBigQueryConnectionBase connection, PreparedQuery query) {
    this.items = items;
    for (Column item : items)
      for (String name : item.getNames())
        if (!names.contains(name))
          names.add(name);
  }

  public AttributeType[] getColumns() {
    AttributeType[] columns = new AttributeType[names.size()];
    for (int i = 0; i < columns.length; i++)
      columns[i] = SqlTypes.createColumn("", "", "", names.get(i), "255", i, "string", false, true, null, "", "", "", false, null, false, false, null, null);
    return columns;
  }

  public boolean next() {
    return moveTo(position + 1);
  }

  public boolean previous() {
    return moveTo(position - 1);
  }

  public boolean moveTo(int row) {
    position = Math.max(-1, Math.min(row, items.size()));
    return position >= 0 && position < items.size();
  }

  public Object getValue(int index, int type) throws Exception {
    return getObject(index);
  }

  public Object getObject(int index) throws Exception {
    return items.get(position).getValue(names.get(index));
  }

  public int getUpdateCount() {
    return -1;
  }

  public void close() {
  }
}
