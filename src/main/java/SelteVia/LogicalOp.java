package SelteVia;

/** Two conditions joined by AND or OR. */
public class LogicalOp extends ConditionNode {
  private final Identifier left;
  private final LogicalOperator operator;
  private final Identifier right;

  public LogicalOp(Identifier left, LogicalOperator operator, Identifier right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public Identifier getLeft() {
    return left;
  }

  public LogicalOperator getOperator() {
    return operator;
  }

  public Identifier getRight() {
    return right;
  }

  @Override
  public Object clone() {
    return new BinaryExpression(left, operator, right);
  }
}
