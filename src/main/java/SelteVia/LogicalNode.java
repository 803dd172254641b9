package SelteVia;

/** AND or OR of two conditions. */
public class LogicalNode extends AbstractNamedNode {
  private final LogicalOperator operator;

  public LogicalNode(LogicalCondition condition, ColumnExpr parent, JoinSpec join, boolean allowAggregator) {
    super(condition.getOperator().name().toUpperCase(), parent);
    this.operator = condition.getOperator();
    children.add(null);
    children.add(null);
  }

  public void setLeft(ExprNode left) {
    children.set(0, left);
  }

  public void setRight(ExprNode right) {
    children.set(1, right);
  }

  @Override
  public Value evaluate(Row row) throws Exception {
    boolean left = BoolValue.TRUE.equals(children.get(0).evaluate(row));
    if (operator == LogicalOperator.And ? !left : left)
      return new BoolValue(left);
    return new BoolValue(BoolValue.TRUE.equals(children.get(1).evaluate(row)));
  }

  /** A condition is not a result column. */
  @Override
  public boolean isHidden() {
    return true;
  }
}
