package SelteVia;

import java.util.Hashtable;

/** The tables a statement reads from, by lower-case name, with their columns (DualModeSource). */
public class TableState {
  private final GoogleBigQueryConnectionBase session;
  private Hashtable<String, ColumnCollection> tables = new Hashtable<String, ColumnCollection>();

  public TableState(GoogleBigQueryConnectionBase session) {
    this.session = session;
  }

  public void init(GoogleBigQueryConnectionBase connection, Hashtable<String, ColumnCollection> tables) {
    if (tables != null)
      this.tables = tables;
  }

  public ColumnCollection getColumns(String table) {
    return tables.get(table.toLowerCase());
  }
}
