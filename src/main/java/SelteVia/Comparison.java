package SelteVia;

/**
 * A comparison of two operands: l op r, l op ANY|ALL (subquery), or l CUSTOM r where the custom
 * operator gives the meaning of an operator written another way.
 */
public class Comparison extends ConditionNode {
  private final Identifier left;
  private final CompareOperator operator;
  private final CompareOperator customOperator;
  private final Identifier right;
  private final String qualifier;

  public Comparison(Identifier left, CompareOperator operator, Identifier right) {
    this(left, operator, (CompareOperator) null, right, null);
  }

  public Comparison(Identifier left, CompareOperator operator, CompareOperator customOperator, Identifier right) {
    this(left, operator, customOperator, right, null);
  }

  public Comparison(Identifier left, CompareOperator operator, String quantifier, Identifier right) {
    this(left, operator, null, right, quantifier);
  }

  public Comparison(Identifier left, CompareOperator operator, CompareOperator customOperator, Identifier right, String qualifier) {
    this.left = left;
    this.operator = operator;
    this.customOperator = customOperator;
    this.right = right;
    this.qualifier = qualifier;
  }

  public Identifier getLeft() {
    return left;
  }

  public Identifier getRight() {
    return right;
  }

  public Identifier getLeftOperand() {
    return left;
  }

  public Identifier getRightOperand() {
    return right;
  }

  public CompareOperator getOperator() {
    return operator;
  }

  public CompareOperator getCustomOperator() {
    return customOperator;
  }

  /** ANY, ALL or SOME before a subquery operand, else null. */
  public String getQualifier() {
    return qualifier;
  }

  public String getQuantifier() {
    return qualifier;
  }

  /** The name of the column the right subquery selects, else of the left column. */
  public String getColumnName() {
    if (right instanceof SubqueryExpression) {
      ColumnList<ColumnMapping> columns = ((SubqueryExpression) right).getQuery().getColumns();
      if (columns.size() > 0)
        return columns.get(0).getName();
    }
    return left instanceof Expression2 ? ((Expression2) left).getName() : null;
  }

  @Override
  public Object clone() {
    return new ComparisonExpression(left, operator, customOperator, right, qualifier);
  }
}
