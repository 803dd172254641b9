package SelteVia;

/** Two conditions joined by AND or OR. */
public class LogicalOp extends AbstractHandler {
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
  public boolean isReady() {
    return true;
  }

  @Override
  public void start() {
  }

  @Override
  public void handle(NodeVisitor visitor) throws Exception {
    visitor.visitHandler(this);
  }

  @Override
  public Object clone() {
    return new BinaryExpression(left, operator, right);
  }
}
