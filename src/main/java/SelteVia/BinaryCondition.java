package SelteVia;

/** An AND/OR condition (see LogicalOp) under the name the statements use. */
public class BinaryCondition extends LogicalCondition {
  public BinaryCondition(Identifier left, LogicalOperator operator, Identifier right) {
    super(left, operator, right);
  }
}
