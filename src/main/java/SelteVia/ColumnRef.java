package SelteVia;

/** A column named in SQL text, optionally qualified with a table and given an alias. */
public class ColumnRef extends ColumnMapping {
  private final DataType dataType;

  public ColumnRef(String name) {
    this(null, name, null, null);
  }

  public ColumnRef(String name, String alias) {
    this(null, name, alias, null);
  }

  public ColumnRef(TableRef table, String name) {
    this(table, name, null, null);
  }

  public ColumnRef(TableRef table, String name, String alias) {
    this(table, name, alias, null);
  }

  public ColumnRef(TableRef table, String name, String alias, DataType dataType) {
    super(table, name, alias);
    this.dataType = dataType;
  }

  @Override
  public DataType getDataType() {
    return dataType;
  }

  @Override
  public Object clone() {
    return new ColumnRef(table, name, alias, dataType);
  }
}
