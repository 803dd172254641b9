package SelteVia;

/** A row of values handed between the engine and an operation, over an item. */
public class ResultRow implements Column {
  private ItemSlot items;
  private String dataSource;

  public ResultRow(ItemSlot items) {
    this.items = items;
  }

  /** Adds the values of another row. */
  public void add(Column row) {
    if (row instanceof ResultRow)
      items.copyFrom(((ResultRow)row).items, true);
  }

  public ItemSlot getValues() {
    return items;
  }

  public ItemSlot getItems() {
    return items;
  }

  public ItemSlot getParameters() {
    return items;
  }

  public ItemSlot toSlot() {
    return items;
  }

  public void setDataSource(String dataSource) {
    this.dataSource = dataSource;
  }

  public String getDataSource() {
    return dataSource;
  }

  public String getValue(String name) {
    return items.getValue(name);
  }

  public void setValue(String name, String value) {
    items.setValue(name, value);
  }

  public String[] getNames() {
    return items.getNames();
  }
}
