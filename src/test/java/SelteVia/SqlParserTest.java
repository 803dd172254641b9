package SelteVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SqlParserTest {
  private static SelectStatement select(String sql) throws Exception {
    return QueryHandle.parse(sql).getSelect();
  }

  private static String sql(AbstractResource statement) {
    return DialectFactory.getDefault().toSql(statement);
  }

  @Test
  void selectListAndWhereConditionsBecomeTheTree() throws Exception {
    SelectStatement s = select("SELECT a, b AS bb, t.c, * FROM t WHERE a = 1 AND (b > 2 OR c IS NULL) AND NOT d LIKE 'x%' "
      + "AND x IN (1, 2) AND y BETWEEN 1 AND 5 AND z NOT IN (SELECT z FROM u)");
    assertEquals("bb", s.getColumns().get(1).getLabel());
    assertEquals("t", s.getColumns().get(2).getTable().getName());
    assertTrue(s.isWildcard());
    LogicalOp where = (LogicalOp) s.getWhere();
    assertEquals(LogicalOperator.And, where.getOperator());
    assertInstanceOf(Negation.class, where.getRight());
    assertInstanceOf(SubqueryExpression.class, ((Comparison) ((Negation) where.getRight()).getOperand()).getRight());
    assertEquals("SELECT [a], [b] AS [bb], [t].[c], * FROM [t] WHERE [a] = 1 AND ([b] > 2 OR [c] IS NULL) AND NOT ([d] LIKE 'x%') "
      + "AND [x] IN (1, 2) AND [y] BETWEEN 1 AND 5 AND NOT ([z] IN (SELECT [z] FROM [u]))", sql(s));
  }

  @Test
  void joinsGroupingAndOrdering() throws Exception {
    SelectStatement s = select("SELECT o.id, COUNT(*) AS n FROM orders o INNER JOIN customers c ON o.cid = c.id "
      + "LEFT OUTER JOIN x ON x.a = o.a GROUP BY o.id HAVING COUNT(*) > 2 ORDER BY n DESC, o.id");
    assertEquals(2, s.getJoinClauses().size());
    assertEquals(JoinType.LEFT, s.getJoinClauses().get(1).getType());
    assertEquals("o", s.findTableByAlias("O").getAlias());
    assertEquals("SELECT [o].[id], COUNT(*) AS [n] FROM [orders] AS [o] INNER JOIN [customers] AS [c] ON [o].[cid] = [c].[id] "
      + "LEFT OUTER JOIN [x] ON [x].[a] = [o].[a] GROUP BY [o].[id] HAVING COUNT(*) > 2 ORDER BY [n] DESC, [o].[id]", sql(s));
  }

  @Test
  void rowLimitsUnionsDualAndSelectsWithoutFrom() throws Exception {
    assertEquals(5, select("SELECT TOP 5 a FROM t").getRowLimit());
    SelectStatement limited = select("SELECT a FROM t LIMIT 10 OFFSET 5");
    assertEquals(10, limited.getRowLimit());
    assertEquals(5, limited.getRowOffset());
    SelectStatement union = select("SELECT a FROM t UNION ALL SELECT b FROM u");
    assertEquals(SetOperator.UNION_ALL, union.getUnions().get(0).getSetOperator());
    assertEquals("SELECT [a] FROM [t] UNION ALL SELECT [b] FROM [u]", sql(union));
    assertEquals("DUAL", select("SELECT 'X' AS DUMMY FROM DUAL").getFrom().getName());
    SelectStatement functions = select("SELECT GETDATE(), UPPER('a') AS u");
    assertNull(functions.getFrom());
    assertInstanceOf(FunctionCall.class, functions.getColumns().get(1));
  }

  @Test
  void parameterMarkersOfEveryClauseAreTheQuerysParametersInWrittenOrder() throws Exception {
    SelectStatement s = select("SELECT TOP @top a, @col FROM t JOIN u ON u.id = @on JOIN (SELECT id FROM v WHERE y = @derived) w ON w.id = t.id "
      + "WHERE b = @where AND c IN (SELECT c FROM x WHERE d = @sub) UNION SELECT a FROM z WHERE e = @union ORDER BY @order LIMIT @limit OFFSET @offset");
    StringBuilder names = new StringBuilder();
    for (Identifier parameter : s.getParameters())
      names.append(parameter.getName()).append(' ');
    assertEquals("@top @col @on @derived @where @sub @union @order @limit @offset ", names.toString());
  }

  @Test
  void syntaxErrorsAreTheEnginesError() {
    for (String bad : new String[] {"SELECT FROM t", "SELECT a FROM t WHERE", "SELECT a b c FROM t", "SELECT 'a FROM t", "FETCH x", "USE", "USE a b"}) {
      SqlException e = assertThrows(SqlException.class, () -> QueryHandle.parse(bad), bad);
      assertEquals("sqlSyntaxException", e.getCode());
    }
  }

  @Test
  void dataChangingStatementsAndUse() throws Exception {
    InsertQuery insert = QueryHandle.parse("INSERT INTO t (a, b) VALUES (1, ?)").getInsert();
    assertEquals("b", insert.getNames().get(1));
    assertInstanceOf(ParameterMarker.class, insert.getItems().get(1));
    assertEquals("INSERT INTO [t] ([a], [b]) VALUES (1, ?)", sql(insert));
    UpdateStatement update = QueryHandle.parse("UPDATE t SET a = 1, b = 'x' WHERE c = @p").getUpdate();
    assertEquals("UPDATE [t] SET [a] = 1, [b] = 'x' WHERE [c] = @p", sql(update));
    DeleteStatement delete = QueryHandle.parse("DELETE FROM t WHERE a = 1").getDelete();
    assertEquals("DELETE FROM [t] WHERE [a] = 1", sql(delete));
    DeleteStatement exists = QueryHandle.parse("DELETE t WHERE EXISTS (SELECT 1 FROM u)").getDelete();
    assertEquals("u", exists.getExistsClause().getFrom().getName());
    exists.clearSource(select("SELECT 1 FROM t WHERE a = 1").getWhere());
    assertEquals("DELETE FROM [t] WHERE EXISTS (SELECT 1 FROM [u]) AND ([a] = 1)", sql(exists));
    assertEquals("mydb", ((UseStatement) QueryHandle.parse("USE mydb").getResource()).getDatabase());
  }

  @Test
  void deleteWithoutWhereDeletesAllRows() throws Exception {
    DeleteStatement delete = QueryHandle.parse("DELETE FROM t").getDelete();
    assertNull(delete.getSource());
    assertEquals("t", delete.getDisplayName());
  }
}
