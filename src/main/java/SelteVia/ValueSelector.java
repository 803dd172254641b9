package SelteVia;

/** Takes one column's value from the rows of a run (an OData property or $count request); value stays null with no row. */
public class ValueSelector implements RowListener {
  public String column;
  public String value;

  public void processRow(Column row) {
    String v = ((ResultRow)row).getItems().getValue(column);
    if (v != null || value == null)
      value = v == null ? value : v;
  }
}
