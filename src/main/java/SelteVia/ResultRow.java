package SelteVia;

/** A row of values handed between the engine and an operation, over an item. */
public class ResultRow extends Settings implements Column {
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

  @Override
  public String[] getNames() {
    String[] names = new String[items.getAttributeNames().size()];
    items.getAttributeNames().copyInto(names);
    return names;
  }

  @Override
  public String findValue(String name) {
    return items.getValue(name);
  }

  /** The text of a value, "" when absent. */
  @Override
  public String resolve(String name) {
    String value = items.getValue(name);
    return value == null ? "" : value;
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

  /** The first value of a name, or null. */
  public String get(String name) {
    return items.getValue(name);
  }

  public Iterable<String> keys() {
    return java.util.Arrays.asList(items.getNames());
  }

  public int count(String name) {
    return items.countValues(name);
  }

  public String getValue(String name, int index) {
    java.util.Vector values = items.getValues(name);
    return values == null || index >= values.size() ? null : (String) values.get(index);
  }
}
