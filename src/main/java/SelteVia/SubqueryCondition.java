package SelteVia;

/** expression op [ANY|ALL] (subquery) as one condition node. */
public class SubqueryCondition extends Comparison {
  private final ResultSetInfo subquery;

  public SubqueryCondition(Identifier expression, ResultSetInfo subquery, CompareOperator operator, String quantifier) {
    super(expression, operator, quantifier, new SubqueryExpression(subquery));
    this.subquery = subquery;
  }

  public Identifier getExpression() {
    return getLeft();
  }

  public ResultSetInfo getSubquery() {
    return subquery;
  }

  @Override
  public Object clone() {
    return new SubqueryCondition(getLeft(), subquery, getOperator(), getQuantifier());
  }
}
