package SelteVia;

/** An operator expression in a select list, e.g. SELECT a + b AS c. */
public class ExpressionColumn extends ColumnMapping {
  private final OperatorExpr expression;

  public ExpressionColumn(String alias, OperatorExpr expression) {
    super(null, null, alias);
    this.expression = expression;
  }

  @Override
  public Identifier getValue() {
    return expression;
  }

  @Override
  public Object clone() {
    return new ExpressionColumn(alias, expression);
  }
}
