package SelteVia;

/** A SELECT statement (see SelectStatement) as the parser makes it, with setters for its parts. */
public class SelectQuery extends SelectStatement {
  private String groupByOption;

  public SelectQuery(ConnectionContext context) {
    super(context);
  }

  public void setColumns(ColumnList<ColumnMapping> columns) {
    this.columns = columns;
  }

  public void setWhere(AbstractHandler where) {
    this.where = where;
  }

  public void setHaving(AbstractHandler having) {
    this.having = having;
  }

  public void setGroupBy(ColumnList<Identifier> groupBy, String option) {
    this.groupBy = groupBy;
    this.groupByOption = option;
  }

  /** The option after GROUP BY (such as WITH ROLLUP), or null. */
  public String getGroupByOption() {
    return groupByOption;
  }

  public void setTables(ColumnList<TableRef> tables) {
    this.tables = tables;
  }

  public void setOrderBy(ColumnList<OrderByItem> orderBy) {
    this.orderBy = orderBy;
  }
}
