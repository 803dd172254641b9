package SelteVia;

/** A comparison of two operands (or LIKE); a NULL operand makes it false, IS / IS NOT compare with NULL. */
public class ComparisonNode extends AbstractNamedNode {
  private final CompareOperator operator;

  public ComparisonNode(Comparison comparison, ColumnExpr parent, JoinSpec join, boolean allowAggregator) {
    super(comparison.getOperator().name(), parent);
    this.operator = comparison.getOperator();
    children.add(null);
    children.add(null);
  }

  public void setLeftOperand(ExprNode left) {
    children.set(0, left);
  }

  public void setRightOperand(ExprNode right) {
    children.set(1, right);
  }

  @Override
  public Value evaluate(Row row) throws Exception {
    Value left = children.get(0).evaluate(row), right = children.get(1).evaluate(row);
    if (operator == CompareOperator.IS || operator == CompareOperator.IS_NOT)
      return new BoolValue((left.isNull() == right.isNull()) == (operator == CompareOperator.IS));
    if (left.isNull() || right.isNull())
      return new BoolValue(false);
    if (operator == CompareOperator.LIKE)
      return new BoolValue(String.valueOf(left.getObject()).matches(DatabaseMetaDataBase.likeRegex(String.valueOf(right.getObject()))));
    int c = left.compare(right);
    switch (operator) {
    case EQUAL: return new BoolValue(c == 0);
    case NOT_EQUAL: return new BoolValue(c != 0);
    case BIGGER: return new BoolValue(c > 0);
    case BIGGER_EQUAL: return new BoolValue(c >= 0);
    case SMALLER: return new BoolValue(c < 0);
    case SMALLER_EQUAL: return new BoolValue(c <= 0);
    default: return super.evaluate(row);
    }
  }

  /** A condition is not a result column. */
  @Override
  public boolean isHidden() {
    return true;
  }
}
