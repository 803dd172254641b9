package SelteVia;

/** A scalar subquery in a select list. */
public class SubqueryColumn extends ColumnMapping {
  private final SubqueryExpression subquery;

  public SubqueryColumn(String alias, SubqueryExpression subquery) {
    super(null, null, alias);
    this.subquery = subquery;
  }

  @Override
  public Identifier getValue() {
    return subquery;
  }

  @Override
  public Object clone() {
    return new SubqueryColumn(alias, subquery);
  }
}
