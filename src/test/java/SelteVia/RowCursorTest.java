package SelteVia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Function;
import org.junit.jupiter.api.Test;

/** AbstractRowCursor filtering one table's rows and joining a second table's rows to them. */
class RowCursorTest {
  /** A table's cursor over rows given in memory. */
  static class ListCursor extends AbstractRowCursor<List<Object[]>, int[]> {
    private final List<Object[]> rows;

    ListCursor(List<Object[]> rows, TableRef table, JoinType join) {
      super(rows, false, 10, 0, -1, -1, table, 0, join);
      this.rows = rows;
    }

    protected int[] openState(List<Object[]> context, QueryPlan plan, TableRef tableRef) { return new int[1]; }

    protected ColumnDefinition[] createColumns(int[] state, EvalContext evalContext) {
      ColumnDefinition[] columns = new ColumnDefinition[rows.get(0).length];
      for (int i = 0; i < columns.length; i++) columns[i] = column("c" + i);
      return columns;
    }

    protected void rewindState(int[] state) { state[0] = 0; }

    protected Row readRow(int[] state, Row template) {
      if (state[0] >= rows.size()) return null;
      for (Object o : rows.get(state[0]++)) template.append(new ObjectHolder(o));
      return template;
    }

    protected void releaseState(int[] state) {}

    protected void applyFilterTo(int[] state, Visitor2 filter) {}
  }

  /** A column's metadata under its name. */
  static ColumnDefinition column(String name) {
    return new AttributeType(-1, name, "", "", name, name, 12, 2000, 0, 0, "VARCHAR", false, false, false, false, true, false, true, null, null, null);
  }

  /** An expression over a (joined) row; a join condition names the table it joins. */
  static ColumnExpr expr(Function<Row, Value> f, String joinTable) {
    return new ColumnExpr() {
      public Value evaluate(Row row) { return f.apply(row); }
      public String getTableName() { return joinTable; }
      public boolean isJoinCondition() { return joinTable != null; }
      public ColumnDefinition getDefinition(int index) { return new ColumnDefinition("c" + index, "c" + index); }
    };
  }

  static ColumnExpr column(int i) { return expr(row -> row.itemAt(i), null); }

  static QueryPlan plan(int split, ColumnExpr... filters) {
    return new ColumnMapper() {
      public void bind(TableRef table, AttributeType[] attributes, int offset) {}
      public EvalContext getContext() { return new EvalContext(); }
      public List<ColumnExpr> getColumns() { return Arrays.asList(filters); }
      public int getColumnCount() { return split; }
      public List<ColumnExpr> getHeaderColumns() { return new ArrayList<ColumnExpr>(); }
      public TreeMap<ColumnKey, Statistic> getStatistics(TableRef table, int offset) { return null; }
    };
  }

  static List<List<Object>> values(List<Row> rows) {
    List<List<Object>> out = new ArrayList<List<Object>>();
    for (Row row : rows) {
      List<Object> values = new ArrayList<Object>();
      for (Value v : row) values.add(v.getObject());
      out.add(values);
    }
    return out;
  }

  @Test
  void filtersRowsAndKeepsTheResultColumns() throws Exception {
    ListCursor cursor = new ListCursor(Arrays.asList(new Object[] {1, "a"}, new Object[] {2, "b"}, new Object[] {3, "c"}), new TableRef("t"), JoinType.NONE);
    // SELECT c1 FROM t WHERE c0 >= 2
    cursor.open(plan(1, column(1), expr(row -> new BoolValue((Integer) row.itemAt(0).getObject() >= 2), null)), 0);
    assertTrue(cursor.fetchNext(true));
    assertEquals(Arrays.asList(Arrays.asList("b"), Arrays.asList("c")), values(cursor.getResults()));
  }

  @Test
  void leftJoinGivesMatchesThenUnmatchedRowsPaddedWithNulls() throws Exception {
    ListCursor customers = new ListCursor(Arrays.asList(new Object[] {1, "ann"}, new Object[] {2, "bob"}), new TableRef("customers"), JoinType.NONE);
    ListCursor orders = new ListCursor(Arrays.asList(new Object[] {1, "pen"}, new Object[] {1, "ink"}), new TableRef("orders", "o"), JoinType.LEFT);
    customers.setChild(orders);
    // SELECT name, item FROM customers LEFT JOIN orders o ON customers.id = o.customer
    ColumnExpr on = expr(row -> new BoolValue(row.itemAt(0).equals(row.itemAt(2))), "o");
    customers.open(plan(2, column(1), column(3), on), 0);
    assertTrue(customers.fetchNext(true));
    assertEquals(Arrays.asList(Arrays.asList("ann", "pen"), Arrays.asList("ann", "ink")), values(customers.getResults()));
    assertTrue(customers.fetchNext(false));
    assertEquals(Arrays.asList(Arrays.asList("bob", null)), values(customers.getResults()));
    assertFalse(customers.fetchNext(false));
  }

  @Test
  void runsAParsedSelectThroughItsResolvedPlan() throws Exception {
    SelectStatement select = QueryHandle.parse("SELECT c1 FROM customers WHERE c0 >= 2 AND NOT c1 = 'dan'").getSelect();
    ColumnMapper plan = new ColumnMapper();
    ClauseResolver resolver = new ClauseResolver(null, null, select, null);
    resolver.resolveSelectColumns(plan);
    resolver.resolveLevel(0, plan);
    plan.openCursor(0, 0);
    ListCursor cursor = new ListCursor(Arrays.asList(new Object[] {1, "ann"}, new Object[] {2, "bob"}, new Object[] {3, "dan"}), select.getRoot(), JoinType.NONE);
    cursor.open(plan, 0);
    assertTrue(cursor.fetchNext(true));
    assertEquals(Arrays.asList(Arrays.asList("bob")), values(cursor.getResults()));
  }
}
