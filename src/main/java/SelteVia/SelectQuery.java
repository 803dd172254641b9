package SelteVia;

/** A SELECT statement (see SelectStatement) as the parser makes it, with setters for its parts. */
public class SelectQuery extends SelectStatement {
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

  public void setGroupBy(ColumnList<Identifier> groupBy) {
    this.groupBy = groupBy;
  }

  public void setOrderBy(ColumnList<OrderByItem> orderBy) {
    this.orderBy = orderBy;
  }
}
