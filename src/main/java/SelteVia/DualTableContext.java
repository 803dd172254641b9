package SelteVia;

import java.util.Hashtable;

/** The DUAL table as a statement's result info knows it: its qualified name and columns (DualModeSource). */
public class DualTableContext {
  private final TableState tableState;
  private final TableRef table;

  public DualTableContext(GoogleBigQueryConnectionBase session, TableState tableState, String catalog, String schema, String name,
                          Hashtable<String, ColumnCollection> tables) {
    this.tableState = tableState;
    this.table = new TableRef(catalog, schema, name);
  }

  public TableRef getTable() {
    return table;
  }

  public ColumnCollection getColumns() {
    return tableState.getColumns(table.getName());
  }
}
