package SelteVia;

/** A comparison (see Comparison) under the name the rewriters use; the parser makes these. */
public class ComparisonExpression extends Comparison {
  public ComparisonExpression(Identifier left, CompareOperator operator, String quantifier, Identifier right) {
    super(left, operator, quantifier, right);
  }

  public ComparisonExpression(Identifier left, CompareOperator operator, CompareOperator customOperator, Identifier right, String qualifier) {
    super(left, operator, customOperator, right, qualifier);
  }
}
