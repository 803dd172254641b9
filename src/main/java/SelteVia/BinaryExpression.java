package SelteVia;

/** An AND/OR condition (see LogicalOp) under the name the rewriters use; the parser makes these. */
public class BinaryExpression extends BinaryCondition {
  public BinaryExpression(Identifier left, LogicalOperator operator, Identifier right) {
    super(left, operator, right);
  }
}
