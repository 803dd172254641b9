package SelteVia;

/** NOT of a condition. */
public class Negation extends ConditionNode {
  private final Identifier operand;

  public Negation(Identifier operand) {
    this.operand = operand;
  }

  public Identifier getOperand() {
    return operand;
  }

  @Override
  public Object clone() {
    return new UnaryExpression(operand);
  }
}
