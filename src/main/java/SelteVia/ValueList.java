package SelteVia;

/** A parenthesised list of values, e.g. x IN (1, 2, 3). */
public class ValueList extends Identifier {
  private final ColumnList<Identifier> values;

  public ValueList(ColumnList<Identifier> values) {
    this.values = values;
  }

  public ColumnList<Identifier> getValues() {
    return values;
  }

  @Override
  public Object clone() {
    return new ValueList((ColumnList<Identifier>) values.clone());
  }
}
