package SelteVia;

/**
 * A statement that yields a result table: the parts of a SELECT (select list, FROM tables with
 * their joins, WHERE, GROUP BY, HAVING, ORDER BY, TOP/LIMIT/OFFSET, set operations). ResultSetInfo,
 * SelectStatement and SelectQuery are this statement under the names their callers use.
 */
public abstract class CacheTable extends AbstractResource {
  protected ColumnList<ColumnMapping> columns = new ColumnList<ColumnMapping>();
  protected AbstractHandler where;
  protected AbstractHandler having;
  protected ColumnList<OrderByItem> orderBy = new ColumnList<OrderByItem>();
  protected ColumnList<Identifier> groupBy = new ColumnList<Identifier>();
  protected ColumnList<TableRef> tables = new ColumnList<TableRef>();
  protected ColumnList<ResultSetInfo> setOperations = new ColumnList<ResultSetInfo>();
  protected SetOperator setOperator;
  protected boolean distinct;
  protected Identifier top;
  protected Identifier limit;
  protected Identifier offset;
  protected String lockMode;
  protected ColumnList<String> queryOptions = new ColumnList<String>();
  protected ColumnList<Identifier> parameters = new ColumnList<Identifier>();
  protected String dialect;

  protected CacheTable(ConnectionContext context) {
    super(context);
  }

  @Override
  public void process(NodeVisitor visitor) throws Exception {
    visitor.visitResource(this);
  }

  @Override
  public ColumnList<ColumnMapping> getFields() {
    return columns;
  }

  @Override
  public void setFields(ColumnList<ColumnMapping> fields) {
    columns = fields;
  }

  @Override
  public AbstractHandler getSource() {
    return where;
  }

  @Override
  public void setSource(AbstractHandler where) {
    this.where = where;
  }

  @Override
  public TableRef getRoot() {
    return getMainTable();
  }

  /** An explicit name, else the name of the main table, else "". */
  @Override
  public String getDisplayName() {
    if (SqlParser.isNotEmpty(name))
      return name;
    return getMainTable() == null || getMainTable().getName() == null ? "" : getMainTable().getName();
  }

  public String getTableName() {
    return getDisplayName();
  }

  public ColumnList<ColumnMapping> getColumns() {
    return columns;
  }

  public AbstractHandler getWhere() {
    return where;
  }

  public AbstractHandler getHaving() {
    return having;
  }

  /** OrderByItem elements; raw, as callers read them under both names. */
  public ColumnList getOrderBy() {
    return orderBy;
  }

  public ColumnList<Identifier> getGroupBy() {
    return groupBy;
  }

  public ColumnList<TableRef> getTables() {
    return tables;
  }

  public TableRef getMainTable() {
    return tables.isEmpty() ? null : tables.get(0);
  }

  public TableRef getFrom() {
    return getMainTable();
  }

  /** The joins of every FROM table, in order. */
  public ColumnList<JoinSpec> getJoinClauses() {
    ColumnList<JoinSpec> joins = new ColumnList<JoinSpec>();
    for (TableRef table : tables)
      for (JoinSpec join = table.getJoin(); join != null; join = join.getTable().getJoin())
        joins.add(join);
    return joins;
  }

  public boolean hasJoins() {
    return getJoinClauses().size() > 0;
  }

  /** The FROM table (or joined table) whose alias or name is the given one, ignoring case. */
  public TableRef findTableByAlias(String alias) {
    for (TableRef table : tables)
      for (TableRef t = table; t != null; t = t.hasJoin() ? t.getJoin().getTable() : null)
        if (alias != null && alias.equalsIgnoreCase(t.getAlias()))
          return t;
    return null;
  }

  public ColumnList<ResultSetInfo> getSetOperations() {
    return setOperations;
  }

  public ColumnList<ResultSetInfo> getUnions() {
    return setOperations;
  }

  /** How this statement joins the one before it in a set operation (UNION ...). */
  public SetOperator getSetOperator() {
    return setOperator;
  }

  public boolean isDistinct() {
    return distinct;
  }

  public boolean getDistinct() {
    return distinct;
  }

  public Identifier getTop() {
    return top;
  }

  public Identifier getLimit() {
    return limit;
  }

  public Identifier getOffset() {
    return offset;
  }

  public Identifier getSkip() {
    return offset;
  }

  /** The row limit given by LIMIT or TOP, or -1. */
  public int getRowLimit() {
    Identifier rows = limit != null ? limit : top;
    return rows instanceof Literal ? rows.getLiteralValue().asInt(-1) : -1;
  }

  public int getRowOffset() {
    return offset instanceof Literal ? offset.getLiteralValue().asInt(-1) : -1;
  }

  public String getLockMode() {
    return lockMode;
  }

  public ColumnList<Identifier> getParameters() {
    return parameters;
  }

  public ColumnList<String> getQueryOptions() {
    return queryOptions;
  }

  public String getDialect() {
    return dialect;
  }

  public boolean isWildcard() {
    for (ColumnMapping column : columns)
      if (column instanceof StarColumn)
        return true;
    return false;
  }

  /** A plain one-table query without grouping, DISTINCT, row limits or set operations. */
  public boolean isFlattenable() {
    return tables.size() == 1 && !hasJoins() && groupBy.isEmpty() && having == null && !distinct
      && top == null && limit == null && offset == null && setOperations.isEmpty();
  }

  protected void copyFrom(CacheTable source) {
    super.copyFrom(source);
    columns = (ColumnList<ColumnMapping>) source.columns.clone();
    where = source.where;
    having = source.having;
    orderBy = (ColumnList<OrderByItem>) source.orderBy.clone();
    groupBy = (ColumnList<Identifier>) source.groupBy.clone();
    tables = (ColumnList<TableRef>) source.tables.clone();
    setOperations = (ColumnList<ResultSetInfo>) source.setOperations.clone();
    setOperator = source.setOperator;
    distinct = source.distinct;
    top = source.top;
    limit = source.limit;
    offset = source.offset;
    lockMode = source.lockMode;
    queryOptions = (ColumnList<String>) source.queryOptions.clone();
    parameters = (ColumnList<Identifier>) source.parameters.clone();
    dialect = source.dialect;
  }

  @Override
  public String toString() {
    return DialectFactory.getDefault().toSql(this);
  }

  private ColumnFilterList<Identifier> filters = new ColumnFilterList<Identifier>();

  /** The conditions added to the statement after parsing (CachedQuery.prepareQuery). */
  public ColumnFilterList<Identifier> getFilters() {
    return filters;
  }

  public void addCondition(AbstractHandler condition) {
    filters.add(condition);
  }

  /** A plain one-table query, which the rewriter may walk (see isFlattenable). */
  public boolean canSkip() {
    return isFlattenable();
  }

  /** Takes the result's columns as the select list (QueryConnection). */
  public void bind(RowSetContext context) throws Exception {
    java.sql.ResultSetMetaData meta = context.getResult().getMetaData();
    columns.clear();
    for (int i = 1; i <= meta.getColumnCount(); i++)
      columns.add(new ColumnRef(getMainTable(), meta.getColumnName(i)));
  }
}
