package SelteVia;

import java.util.List;

/** AVG, COUNT, MIN, MAX or SUM over the rows of a group, read into a slot of the group's row. */
public class AggregateNode extends AbstractNamedNode implements PositionalColumn {
  private List<Tuple> rows;
  private int index;

  public AggregateNode(FunctionCall call, ColumnExpr parent) {
    super(call.getName().toUpperCase(), parent);
  }

  @Override
  public boolean isPositional() {
    return true;
  }

  /** Only COUNT(*) takes a *. */
  public boolean allowsStar() {
    return getName().equals("COUNT");
  }

  public boolean isNullable() {
    return !getName().equals("COUNT");
  }

  public void assign(List<Tuple> rows, int index) {
    this.rows = rows;
    this.index = index;
  }

  /** A result column named after the aggregate. */
  @Override
  protected ColumnDefinition getColumnDefinition() {
    return new AttributeType(getName(), getName().equals("COUNT") ? java.sql.Types.BIGINT : java.sql.Types.VARCHAR, 2000);
  }

  /** The row's share, kept in the column's slot of the rows kept back: the argument's value, TRUE for COUNT(*). */
  @Override
  public Value evaluate(Row row) throws Exception {
    ExprNode argument = children.isEmpty() ? null : children.get(0);
    return argument == null || (argument instanceof ColumnKey && "*".equals(((ColumnKey) argument).getName())) ? BoolValue.TRUE : argument.evaluate(row);
  }

  /** Sets the row's slot to the aggregate over the slots of the rows assigned; NULL values are skipped, COUNT(*) counts rows. */
  public void update(Tuple row) throws Exception {
    row.set(index, aggregate());
  }

  private Value aggregate() {
    int count = 0;
    double sum = 0;
    Value best = NullValue.NULL;
    for (Tuple r : rows) {
      Value v = r.itemAt(index);
      if (v == null || v.isNull())
        continue;
      count++;
      if (v.getObject() instanceof Number)
        sum += ((Number) v.getObject()).doubleValue();
      if (best.isNull() || (getName().equals("MIN") ? v.compare(best) < 0 : v.compare(best) > 0))
        best = v;
    }
    if (getName().equals("COUNT"))
      return new ObjectHolder(count);
    if (count == 0)
      return NullValue.NULL;
    return getName().equals("SUM") ? new ObjectHolder(sum) : getName().equals("AVG") ? new ObjectHolder(sum / count) : best;
  }
}
