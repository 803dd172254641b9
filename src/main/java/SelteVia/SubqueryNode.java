package SelteVia;

/** A subquery of a clause, run by the engine. */
public class SubqueryNode extends AbstractNamedNode {
  private final SubqueryExpression subquery;
  private final SqlEngine engine;
  private final FunctionRegistry functions;

  public SubqueryNode(SubqueryExpression subquery, ColumnExpr parent, SqlEngine engine, FunctionRegistry functions) {
    super("SUBQUERY", parent);
    this.subquery = subquery;
    this.engine = engine;
    this.functions = functions;
  }
}
