package SelteVia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Tables of rows a connection keeps between statements, by name (ignoring case): the results of
 * the last change (LastResultInfo) and rows staged for a later insert.
 */
public class ResultChannel {
  protected final GoogleBigQueryConnectionBase connection;
  private final Hashtable<String, List<Column>> tables = new Hashtable<String, List<Column>>();
  private final Hashtable<String, ColumnDefinition[]> columns = new Hashtable<String, ColumnDefinition[]>();
  private String current;

  public ResultChannel(GoogleBigQueryConnectionBase connection) {
    this.connection = connection;
  }

  /** Starts the named table empty; setColumns then describes it. */
  public void createTable(String name) {
    current = name.toLowerCase();
    tables.put(current, new ArrayList<Column>());
    columns.remove(current);
  }

  public void setColumns(ColumnDefinition[] definitions) {
    columns.put(current, definitions);
  }

  public void addRow(String table, Column row) {
    String key = table.toLowerCase();
    if (!tables.containsKey(key))
      tables.put(key, new ArrayList<Column>());
    tables.get(key).add(row);
  }

  /** The rows of the named table, or null when there is no such table. */
  public Column[] getRows(String table) {
    List<Column> rows = tables.get(table.toLowerCase());
    return rows == null ? null : rows.toArray(new Column[rows.size()]);
  }

  public void clear(String table) {
    if (table == null)
      return;
    tables.remove(table.toLowerCase());
    columns.remove(table.toLowerCase());
  }
}
