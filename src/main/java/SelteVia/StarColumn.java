package SelteVia;

/** The * of a select list, optionally qualified: t.* */
public class StarColumn extends ColumnRef {
  public StarColumn(TableRef table) {
    super(table, "*");
  }

  @Override
  public Object clone() {
    return new StarColumn(table);
  }
}
