package SelteVia;

/** A literal in a select list, e.g. SELECT 1 AS one. */
public class LiteralColumn extends ColumnMapping {
  private final Literal literal;

  public LiteralColumn(String alias, Literal literal) {
    super(null, literal.getText(), alias);
    this.literal = literal;
  }

  @Override
  public Identifier getValue() {
    return literal;
  }

  @Override
  public Object clone() {
    return new LiteralColumn(alias, literal);
  }
}
