package SelteVia;

/** An assignment of a value to a column, as in UPDATE ... SET column = value. */
public class FunctionCall2 extends ColumnMapping {
  private final Identifier valueExpression;

  public FunctionCall2(TableRef table, String name, Identifier valueExpression) {
    this(table, name, null, valueExpression);
  }

  public FunctionCall2(TableRef table, String name, String alias, Identifier valueExpression) {
    super(table, name, alias);
    this.valueExpression = valueExpression;
  }

  public Identifier getValueExpression() {
    return valueExpression;
  }

  @Override
  public Identifier getValue() {
    return valueExpression;
  }

  @Override
  public Object clone() {
    return new FunctionCall2(table, name, alias, valueExpression);
  }
}
