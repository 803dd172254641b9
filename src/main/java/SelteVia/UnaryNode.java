package SelteVia;

/** NOT of a condition. */
public class UnaryNode extends AbstractNamedNode {
  public UnaryNode(UnaryCondition condition, ColumnExpr parent, JoinSpec join, boolean allowAggregator) {
    super("NOT", parent);
  }

  @Override
  public Value evaluate(Row row) throws Exception {
    return new BoolValue(!BoolValue.TRUE.equals(children.get(0).evaluate(row)));
  }

  /** A condition is not a result column. */
  @Override
  public boolean isHidden() {
    return true;
  }
}
