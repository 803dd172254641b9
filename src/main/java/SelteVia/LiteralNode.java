package SelteVia;

/** A literal of a clause. */
public class LiteralNode extends AbstractNamedNode {
  private final Literal literal;

  public LiteralNode(Literal literal, ColumnExpr parent) {
    super(literal.getText(), parent);
    this.literal = literal;
  }

  @Override
  public Value evaluate(Row row) {
    return new NullValue(literal.getValue().getValue(), literal.getText());
  }
}
