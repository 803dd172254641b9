package SelteVia;

/**
 * An item of a select list (or of a GROUP BY, ORDER BY or SET list): a name, an optional alias and
 * the table it is qualified with. ColumnMapping is this item under the name most callers use.
 */
public abstract class Expression2 extends Identifier {
  protected String name;
  protected String alias;
  protected TableRef table;

  protected Expression2(TableRef table, String name, String alias) {
    this.table = table;
    this.name = name;
    this.alias = alias;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getAlias() {
    return alias;
  }

  /** The alias when there is one, else the name. */
  public String getLabel() {
    return hasAlias() ? alias : name;
  }

  public TableRef getTable() {
    return table;
  }

  /** The table qualifier as written, or null. */
  public String getTableName() {
    return table == null ? null : table.getName();
  }

  public String getColumnName() {
    return name;
  }

  /** The expression behind the item (the literal, operator or subquery); a plain column has none. */
  public Identifier getValue() {
    return null;
  }

  public DataType getDataType() {
    return null;
  }

  /** True when the pattern names this item: its name ignoring case, or "*". */
  public boolean matches(String pattern) {
    return "*".equals(pattern) || (name != null && name.equalsIgnoreCase(pattern));
  }

  /** The column the item is bound to (set when a query is bound to a cursor's columns), or null. */
  protected ColumnMetadata2 metadata;

  public ColumnMetadata2 getMetadata() {
    return metadata;
  }

  public void setMetadata(ColumnMetadata2 metadata) {
    this.metadata = metadata;
  }

  public ColumnMetadata2 getColumnRef() {
    return metadata;
  }

  /** The literal or parameter the item's value comes from; null for a column read from a row. */
  public Identifier getPath() {
    return getValue();
  }

  /** The table qualifier as written. */
  public String getTableAlias() {
    return getTableName();
  }

  /** The expression the item wraps, if any. */
  public Identifier getExpression() {
    return getValue();
  }

  /** The ON condition a filter carries; a select item has none. */
  public AbstractHandler getJoinCondition() {
    return null;
  }
}
