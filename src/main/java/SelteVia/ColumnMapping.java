package SelteVia;

/** A select-list item (see Expression2) under the name most callers use. */
public abstract class ColumnMapping extends Expression2 {
  protected ColumnMapping(TableRef table, String name, String alias) {
    super(table, name, alias);
  }

  /** Whether the column's value is a parameter marker. */
  public boolean isParameter() {
    return getValue() instanceof ParameterMarker;
  }

  /** Whether the column's value is the NULL literal. */
  public boolean isNullValue() {
    return getValue() instanceof Literal && !isParameter() && ((Literal) getValue()).isNull();
  }

  /** The column's value when it is a literal (or parameter marker), else null. */
  public Literal getExpression() {
    return getValue() instanceof Literal ? (Literal) getValue() : null;
  }
}
