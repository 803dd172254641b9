package SelteVia;

/**
 * A table source of a FROM clause: a named table (with catalog = project and schema = dataset), a
 * derived table (subquery) or a table function, with its alias and the join that follows it.
 */
public class TableRef implements SqlNode {
  private final String catalog;
  private final String schema;
  private final String name;
  private final String alias;
  private final JoinSpec join;
  private final TableRef nested;
  private final ResultSetInfo query;
  private final FunctionCall function;

  public TableRef(String name) {
    this(null, null, name, null, null, null, null, null);
  }

  public TableRef(String name, String alias) {
    this(null, null, name, alias, null, null, null, null);
  }

  public TableRef(String catalog, String schema, String name) {
    this(catalog, schema, name, null, null, null, null, null);
  }

  public TableRef(String catalog, String schema, String name, String alias) {
    this(catalog, schema, name, alias, null, null, null, null);
  }

  public TableRef(String catalog, String schema, String name, String alias, JoinSpec join) {
    this(catalog, schema, name, alias, join, null, null, null);
  }

  public TableRef(String catalog, String schema, String name, String alias, JoinSpec join, TableRef nested, ResultSetInfo query, FunctionCall function) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.alias = alias;
    this.join = join;
    this.nested = nested;
    this.query = query;
    this.function = function;
  }

  public TableRef(ResultSetInfo query, String name, String alias) {
    this(null, null, name, alias, null, null, query, null);
  }

  public TableRef(FunctionCall function) {
    this(null, null, function.getName(), function.getAlias(), null, null, null, function);
  }

  public String getName() {
    return name;
  }

  /** The alias, or the name when none was given. */
  public String getAlias() {
    return alias != null ? alias : name;
  }

  public boolean hasAlias() {
    return alias != null && !alias.equals(name);
  }

  public String getCatalog() {
    return catalog;
  }

  public String getProjectId() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getDatasetId() {
    return schema;
  }

  /** catalog.schema, the schema alone, or null when the name is unqualified. */
  public String getQualifier() {
    if (schema == null)
      return catalog;
    return catalog == null ? schema : catalog + "." + schema;
  }

  public String getQualifiedName() {
    return getQualifier() == null ? name : getQualifier() + "." + name;
  }

  public String getFullName() {
    return getQualifiedName();
  }

  public JoinSpec getJoin() {
    return join;
  }

  public boolean hasJoin() {
    return join != null;
  }

  public TableRef getNestedTable() {
    return nested;
  }

  public TableRef getNext() {
    return nested;
  }

  /** The table directly inside this one, if any. */
  public TableRef getTable() {
    return nested;
  }

  public boolean isNested() {
    return nested != null;
  }

  public ResultSetInfo getQuery() {
    return query;
  }

  public ResultSetInfo getSubquery() {
    return query;
  }

  public boolean isQuery() {
    return query != null;
  }

  public boolean isDerived() {
    return query != null;
  }

  public FunctionCall getFunction() {
    return function;
  }

  public FunctionCall getHints() {
    return function;
  }

  @Override
  public Object clone() {
    return new TableRef(catalog, schema, name, alias, join, nested, query, function);
  }

  @Override
  public String toString() {
    return getQualifiedName();
  }

  /** The ON condition of the table's join, or null. */
  public AbstractHandler getOn() {
    return getJoin() == null ? null : getJoin().getCondition();
  }

  /** The name the table is read by. */
  public String getSource() {
    return getQualifiedName();
  }
}
