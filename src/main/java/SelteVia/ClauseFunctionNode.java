package SelteVia;

/** A function call of a clause, evaluated with its definition over its arguments' values. */
public class ClauseFunctionNode extends AbstractNamedNode {
  private final FunctionDefinition definition;

  public ClauseFunctionNode(String name, ColumnExpr parent, FunctionDefinition definition) {
    super(name, parent);
    this.definition = definition;
  }

  @Override
  public Value evaluate(Row row) throws Exception {
    Object[] args = new Object[children.size()];
    for (int i = 0; i < args.length; i++)
      args[i] = children.get(i).evaluate(row).getObject();
    return new ObjectHolder(definition.evaluate(args));
  }

  /** A result column named after the function, of the function's type. */
  @Override
  protected ColumnDefinition getColumnDefinition() {
    return new AttributeType(getName(), definition instanceof AbstractFunction ? ((AbstractFunction) definition).getSqlType() : java.sql.Types.VARCHAR, 2000);
  }
}
