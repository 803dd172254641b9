package SelteVia;

/** An arithmetic or text operator between two operands, e.g. a + b; a unary one has no left. */
public class OperatorExpr extends Identifier {
  private final String operator;
  private final Identifier left;
  private final Identifier right;

  public OperatorExpr(String operator, Identifier left, Identifier right) {
    this.operator = operator;
    this.left = left;
    this.right = right;
  }

  public String getOperator() {
    return operator;
  }

  public Identifier getLeft() {
    return left;
  }

  public Identifier getRight() {
    return right;
  }

  @Override
  public Object clone() {
    return new OperatorExpr(operator, left, right);
  }
}
