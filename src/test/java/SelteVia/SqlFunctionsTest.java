package SelteVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SqlFunctionsTest {
  private final FunctionRegistry registry = new FunctionRegistry();

  private Object call(String name, Object... args) throws Exception {
    return registry.evaluate(name, args);
  }

  @Test
  void scalarAndAggregateFunctionsOnGoodArguments() throws Exception {
    assertEquals(Math.PI / 4, (Double) call("ATN2", 1, 1), 1e-12);
    assertEquals(1, call("CONTAINS", "abc", "b"));
    assertInstanceOf(DateTimeValue.class, call("GETDATE"));
    assertEquals(2, call("INDEXOF", "abcabc", "c"));
    assertEquals(1.5, call("JSON_MIN", "[3, 1.5, \"2\"]"));
    String json = "{\"a\": [1, {\"b\": \"x\\\"y\"}]}";
    assertEquals("{\"b\": \"x\\\"y\"}", call("JSON_EXTRACT", json, "$.a[1]"));
    assertEquals("x\"y", call("JSON_EXTRACT", json, "$.a[1].b"));
    assertEquals(null, call("JSON_EXTRACT", json, "$.a[2]"));
    assertThrows(SqlException.class, () -> call("JSON_EXTRACT", "{\"a\": [1,]}", "$.a"));
    assertEquals(2, call("PATINDEX", "%b%", "abc"));
    assertEquals("[a]]b]", call("QUOTENAME", "a]b"));
    assertEquals("ababab", call("REPLICATE", "ab", 3));
    assertEquals("2016-02-03 04:05:00", call("SMALLDATETIMEFROMPARTS", 2016, 2, 3, 4, 5));
    assertEquals("12", call("TOSTRING", 12.0));
    assertEquals(2016, call("YEAR", "2016-07-01"));
    assertEquals("ABC", call("UPPER", "abc"));
    assertEquals(2, call("MIN", 5, 2, null, 9));
    assertEquals(17, call("TYPECODE"));
  }

  @Test
  void selectOfFunctionsWithoutFromIsEvaluated() throws Exception {
    ColumnList<ColumnMapping> columns = QueryHandle.parse("SELECT UPPER('ab'), REPLICATE(UPPER('x'), 2), SERVERPROPERTY('Edition')").getSelect().getColumns();
    assertEquals("AB", BuiltInFunction.evaluate(null, (FunctionCall) columns.get(0)));
    assertEquals("XX", BuiltInFunction.evaluate(null, (FunctionCall) columns.get(1)));
    assertEquals(true, ((String) BuiltInFunction.evaluate(null, (FunctionCall) columns.get(2))).startsWith("Developer Edition"));
    assertEquals(java.sql.Types.VARCHAR, BuiltInFunction.lookup("upper").getDataType().type);
  }

  @Test
  void tooFewArgumentsAreTheFunctionsError() {
    Object[][] cases = {{"ATN2", 1}, {"CONTAINS", 1}, {"INDEXOF", 1}, {"JSON_MIN", 0}, {"JSON_EXTRACT", 1}, {"PATINDEX", 1}, {"QUOTENAME", 0},
      {"REPLICATE", 1}, {"SMALLDATETIMEFROMPARTS", 4}, {"TOSTRING", 0}, {"YEAR", 0}, {"UPPER", 0}, {"MIN", 0}};
    for (Object[] c : cases) {
      Object[] args = new Object[(Integer) c[1]];
      java.util.Arrays.fill(args, "1");
      assertEquals(c[0], assertThrows(SqlException.class, () -> call((String) c[0], args), (String) c[0]).getCode());
    }
  }
}
