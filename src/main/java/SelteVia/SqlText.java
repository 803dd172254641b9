package SelteVia;

/** SQL text and its parsed statement (see QueryHandle) under the name some callers use. */
public class SqlText extends QueryHandle {
  private SqlText(String text, AbstractResource resource) {
    super(text, resource);
  }

  public static SqlText of(String sql) throws SqlException {
    return new SqlText(sql, SqlParser.parse(sql, null));
  }

  /** The text alone, for a passthrough statement that goes to BigQuery as written. */
  public static SqlText unparsed(String sql) {
    return new SqlText(sql, null);
  }

  public static SqlText fromString(String sql) throws SqlException {
    return of(sql);
  }

  // The clauses of a SELECT (QueryConnection decides by them); other statements have none.

  public AbstractHandler getWhere() {
    return getSelect() == null ? null : getSelect().getWhere();
  }

  public ColumnList<Identifier> getGroupBy() {
    return getSelect() == null ? null : getSelect().getGroupBy();
  }

  public AbstractHandler getHaving() {
    return getSelect() == null ? null : getSelect().getHaving();
  }

  public ColumnList<OrderByItem> getOrderBy() {
    return getSelect() == null ? null : getSelect().getOrderBy();
  }
}
