package SelteVia;

/** A subquery used as a value, e.g. x IN (SELECT ...). */
public class SubqueryExpression extends Identifier {
  private final ResultSetInfo query;

  public SubqueryExpression(ResultSetInfo query) {
    this.query = query;
  }

  public ResultSetInfo getQuery() {
    return query;
  }

  @Override
  public Object clone() {
    return new SubqueryExpression(query);
  }
}
