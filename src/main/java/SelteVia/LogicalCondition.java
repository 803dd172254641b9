package SelteVia;

/** An AND/OR condition (see LogicalOp) under the name the query builder uses. */
public class LogicalCondition extends LogicalOp {
  public LogicalCondition(Identifier left, LogicalOperator operator, Identifier right) {
    super(left, operator, right);
  }
}
