package SelteVia;

/** NOT of a condition. */
public class Negation extends AbstractHandler {
  private final Identifier operand;

  public Negation(Identifier operand) {
    this.operand = operand;
  }

  public Identifier getOperand() {
    return operand;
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
    return new UnaryExpression(operand);
  }
}
