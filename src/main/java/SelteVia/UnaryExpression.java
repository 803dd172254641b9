package SelteVia;

/** NOT of a condition (see Negation) under the name the rewriters use; the parser makes these. */
public class UnaryExpression extends UnaryCondition {
  public UnaryExpression(Identifier operand) {
    super(operand);
  }
}
