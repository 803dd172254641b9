package SelteVia;

/** A function call under an aggregate or a computed column, evaluated with its definition. */
public class ClauseFunctionNode extends AbstractNamedNode {
  private final FunctionDefinition definition;

  public ClauseFunctionNode(String name, ColumnExpr parent, FunctionDefinition definition) {
    super(name, parent);
    this.definition = definition;
  }
}
