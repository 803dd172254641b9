package SelteVia;

/** A select-list item (see Expression2) under the name most callers use. */
public abstract class ColumnMapping extends Expression2 {
  protected ColumnMapping(TableRef table, String name, String alias) {
    super(table, name, alias);
  }

  /** The value an INSERT gives the column: a literal or a parameter marker. */
  public Literal getExpression() {
    return (Literal) getValue();
  }

  public boolean isParameter() {
    return getValue() instanceof ParameterMarker;
  }

  public boolean isNullValue() {
    return getValue() instanceof Literal && !isParameter() && ((Literal) getValue()).isNull();
  }
}
