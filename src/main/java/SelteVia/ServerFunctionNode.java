package SelteVia;

/** A function the source evaluates, over the columns of one table (null when it names none). */
public class ServerFunctionNode extends AbstractNamedNode {
  private final TableRef table;

  public ServerFunctionNode(FunctionCall call, ColumnExpr parent, TableRef table) {
    super(call.getName(), parent);
    this.table = table;
  }

  @Override
  public String getTableName() {
    return table == null ? null : table.getAlias();
  }
}
