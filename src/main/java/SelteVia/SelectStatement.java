package SelteVia;

/** A SELECT statement (see CacheTable for its parts), built by the parser and the rewriters. */
public class SelectStatement extends ResultSetInfo {
  protected SelectStatement(ConnectionContext context) {
    super(context);
  }

  public SelectStatement(ColumnList<ColumnMapping> columns, AbstractHandler having, AbstractHandler where, ColumnList<OrderByItem> orderBy, ColumnList<Identifier> groupBy, ColumnList<TableRef> tables, ColumnList<ResultSetInfo> setOperations, boolean distinct, Identifier limit, Identifier offset, ColumnList<String> queryOptions, String dialect) {
    super(null);
    this.columns = columns;
    this.having = having;
    this.where = where;
    this.orderBy = orderBy;
    this.groupBy = groupBy;
    this.tables = tables;
    this.setOperations = setOperations;
    this.distinct = distinct;
    this.limit = limit;
    this.offset = offset;
    this.queryOptions = queryOptions;
    this.dialect = dialect;
  }

  public SelectStatement(ColumnList<ColumnMapping> columns, AbstractHandler having, AbstractHandler where, ColumnList<OrderByItem> orderBy, ColumnList<Identifier> groupBy, TableRef from, ColumnList<ResultSetInfo> setOperations, boolean distinct, Identifier limit, Identifier offset, ColumnList<String> queryOptions, String dialect) {
    this(columns, having, where, orderBy, groupBy, single(from), setOperations, distinct, limit, offset, queryOptions, dialect);
  }

  public SelectStatement(ColumnList<ColumnMapping> columns, AbstractHandler having, AbstractHandler where, ColumnList<OrderByItem> orderBy, ColumnList<Identifier> groupBy, TableRef from, boolean distinct, Identifier top, Identifier limit, Identifier skip, String lockMode, ColumnList<Identifier> parameters) {
    this(columns, having, where, orderBy, groupBy, single(from), new ColumnList<ResultSetInfo>(), distinct, limit, skip, new ColumnList<String>(), null);
    this.top = top;
    this.lockMode = lockMode;
    this.parameters = parameters;
  }

  private static ColumnList<TableRef> single(TableRef table) {
    ColumnList<TableRef> tables = new ColumnList<TableRef>();
    if (table != null)
      tables.add(table);
    return tables;
  }

  @Override
  public Object clone() {
    SelectStatement copy = new SelectQuery(context);
    copy.copyFrom((CacheTable) this);
    return copy;
  }
}
