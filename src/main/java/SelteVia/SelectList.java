package SelteVia;

/** The select list of a parsed query. */
public class SelectList {
  private final ColumnList<ColumnMapping> items;

  public SelectList(ColumnList<ColumnMapping> items) {
    this.items = items;
  }

  public ColumnList<ColumnMapping> getItems() {
    return items;
  }
}
