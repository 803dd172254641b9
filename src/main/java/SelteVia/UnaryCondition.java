package SelteVia;

/** NOT of a condition (see Negation) under another name. */
public class UnaryCondition extends Negation {
  public UnaryCondition(Identifier operand) {
    super(operand);
  }
}
