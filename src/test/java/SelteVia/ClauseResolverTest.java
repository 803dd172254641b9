package SelteVia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;

/** ClauseResolver resolving the columns of parsed SELECTs against their tables. */
class ClauseResolverTest {
  /** Resolves the statement's columns; returns "table: column, ..." per table. */
  static Map<String, String> resolve(String sql) throws Exception {
    SelectStatement select = QueryHandle.parse(sql).getSelect();
    ClauseResolver resolver = new ClauseResolver(null, null, select, null);
    List<TreeMap<String, ColumnGroup>> groups = new ArrayList<TreeMap<String, ColumnGroup>>();
    QueryPlan plan = new ColumnMapper() {
      public void setColumnGroups(TreeMap<String, ColumnGroup> map) { groups.add(map); }
    };
    resolver.resolveSelectColumns(plan);
    resolver.resolveLevel(0, plan);
    Map<String, String> out = new TreeMap<String, String>();
    for (Map.Entry<String, ColumnGroup> e : groups.get(0).entrySet()) {
      StringBuilder names = new StringBuilder();
      for (ColumnKey column : e.getValue().getColumns())
        names.append(names.length() == 0 ? "" : ",").append(column.getName()).append("@").append(column.getTable().getName());
      out.put(e.getKey(), names.toString());
    }
    return out;
  }

  @Test
  void resolvesTheColumnsOfEveryClauseToTheirTable() throws Exception {
    assertEquals("{customers=id@customers,city@customers,name@customers,name@customers}",
        resolve("SELECT name, c.id FROM customers c WHERE city = 'Oslo' ORDER BY name").toString());
    assertEquals("{customers=id@customers,name@customers, orders=cid@orders,item@orders}",
        resolve("SELECT c.name, o.item FROM customers c JOIN orders o ON c.id = o.cid").toString());
  }

  @Test
  void groupByCheckFiresForAColumnOutsideGroupByAndAggregates() throws Exception {
    assertEquals(1, resolve("SELECT name, COUNT(*) FROM t GROUP BY name").size());
    Exception e = assertThrows(Exception.class, () -> resolve("SELECT name, city FROM t GROUP BY name"));
    assertEquals("Column 'city' is invalid in the select list because it is not contained in either an aggregate function or the GROUP BY clause.", e.getMessage());
    assertThrows(Exception.class, () -> resolve("SELECT name, SUM(qty) FROM t"));
    assertThrows(Exception.class, () -> resolve("SELECT name FROM t GROUP BY name HAVING city = 'Oslo'"));
    e = assertThrows(Exception.class, () -> resolve("SELECT name FROM t GROUP BY name ORDER BY city"));
    assertTrue(e.getMessage().contains("city is invalid in the ORDER BY clause"), e.getMessage());
    e = assertThrows(Exception.class, () -> resolve("SELECT x.name FROM t"));
    assertEquals("Unknown column name 'name'", e.getMessage());
  }
}
