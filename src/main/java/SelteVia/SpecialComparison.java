package SelteVia;

/** A comparison the clause resolver does not evaluate locally (a custom operator). */
public class SpecialComparison extends Comparison {
  public SpecialComparison(Identifier left, CompareOperator operator, CompareOperator customOperator, Identifier right) {
    super(left, operator, customOperator, right);
  }
}
