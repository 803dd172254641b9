package SelteVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class SqlRewriteTest {
  private static String normalize(NormalizationOptions options, String sql) throws Exception {
    return DialectFactory.getDefault().toSql(SqlQueryNormalizer.applyNormalizations(options, QueryHandle.parse(sql).getSelect()));
  }

  @Test
  void normaliserRewrites() throws Exception {
    assertEquals("SELECT [a].[x], [b].[y] FROM [a] CROSS JOIN [b] WHERE [a].[id] = [b].[id]",
      normalize(new NormalizationOptions().setCross(true), "SELECT a.x, b.y FROM a, b WHERE a.id = b.id"));
    assertEquals("SELECT [x] FROM [t] WHERE [a] <> 1 OR [b] < 2",
      normalize(new NormalizationOptions().setNegateCriteria(true), "SELECT x FROM t WHERE NOT (a = 1 AND b >= 2)"));
    assertEquals("SELECT [x] FROM [t] WHERE [x] > 5 AND [y] = 'a'",
      normalize(new NormalizationOptions().setReverseComparisons(true), "SELECT x FROM t WHERE 5 < x AND 'a' = y"));
    assertEquals("SELECT [id] AS [k], [name] AS [k1], [code] AS [k2] FROM [t]",
      normalize(new NormalizationOptions().setNormalizeTable(true), "SELECT id AS k, name AS k, code AS k FROM t"));
    assertEquals("SELECT [t].[a] FROM [t] INNER JOIN [u] ON [t].[a] = [u].[b] WHERE [u].[c] = 1",
      normalize(new NormalizationOptions().setInlineProjections(true), "SELECT a FROM t WHERE a = (SELECT b FROM u WHERE c = 1)"));
  }

  @Test
  void negationOfACustomComparisonIsKept() throws Exception {
    assertEquals("SELECT [x] FROM [t] WHERE [c] < 3",
      normalize(new NormalizationOptions().setNegateCriteria(true), "SELECT x FROM t WHERE NOT c !< 3"));
  }

  @Test
  void inlinedSubqueryColumnsKeepTheSubquerySchema() throws Exception {
    assertEquals("SELECT [d1].[t].[a] FROM [d1].[t] INNER JOIN [d2].[u] ON [d1].[t].[a] = [d2].[u].[b] WHERE [d2].[u].[c] = 1",
      normalize(new NormalizationOptions().setInlineProjections(true), "SELECT a FROM d1.t WHERE a = (SELECT b FROM d2.u WHERE c = 1)"));
  }

  @Test
  void joinChainsKeepEveryTableAndOrConditions() throws Exception {
    NormalizationOptions flatten = new NormalizationOptions().setFlattenSubquery(true);
    assertEquals("SELECT [a].[x] FROM [a] INNER JOIN [b] ON [a].[id] = [b].[id] INNER JOIN [c] ON [b].[id] = [c].[id] INNER JOIN [d] ON [c].[id] = [d].[id] WHERE [d].[k] = 1",
      normalize(flatten, "SELECT a.x FROM a JOIN b ON a.id = b.id JOIN c ON b.id = c.id JOIN d ON c.id = d.id AND d.k = 1"));
    assertEquals("SELECT [a].[x] FROM [a] INNER JOIN [b] ON [a].[id] = [b].[id] OR [b].[k] = 1",
      normalize(flatten, "SELECT a.x FROM a JOIN b ON a.id = b.id OR b.k = 1"));
    assertEquals("SELECT [a].[x] FROM [a] INNER JOIN [b] AS [s] ON [a].[id] = [s].[id] INNER JOIN [c] ON [s].[id] = [c].[id] INNER JOIN [d] ON [c].[id] = [d].[id]",
      normalize(new NormalizationOptions().setResolveRoot(true), "SELECT a.x FROM a JOIN (SELECT id FROM b) s ON a.id = s.id JOIN c ON s.id = c.id JOIN d ON c.id = d.id"));
  }

  @Test
  void rewriterWalksEveryClauseAndSubquery() throws Exception {
    QueryRewriter renameA = new QueryRewriter() {
      @Override
      protected Expression2 rewriteStatement(Expression2 item) throws Exception {
        return "a".equals(item.getName()) ? new ColumnRef(item.getTable(), "b", item.getAlias()) : super.rewriteStatement(item);
      }
    };
    QueryHandle query = QueryHandle.parse("SELECT a, f(a) FROM t WHERE x BETWEEN a AND 2 AND EXISTS (SELECT a FROM u) GROUP BY a");
    assertEquals(true, renameA.rewrite(query));
    assertEquals("SELECT [b], f([b]) FROM [t] WHERE [x] BETWEEN [b] AND 2 AND EXISTS (SELECT [b] FROM [u]) GROUP BY [b]",
      DialectFactory.getDefault().toSql(query.getResource()));
  }

  @Test
  void bigQueryTextFromASelect() throws Exception {
    Hashtable<String, TableMetadata> schema = new Hashtable<>();
    schema.put("p:d.t", new TableMetadata(Arrays.asList(new ColumnDefinition("ts", java.sql.Types.TIMESTAMP, 0))));
    GoogleBigQueryAttributeBuilder builder = new GoogleBigQueryAttributeBuilder();
    assertEquals("SELECT [n], [ts] FROM [p:d.t] WHERE [ts] > '2016-01-02 03:04:05 UTC' AND [n] = 'x' ORDER BY [n] LIMIT 3",
      builder.buildQuery(false, SqlText.of("SELECT TOP 3 n, ts FROM [p:d.t] WHERE ts > '2016-01-02T05:04:05+02:00' AND n = 'x' ORDER BY n"),
        null, schema, new Hashtable<String, String>()));
    assertEquals("SELECT [a].[n], [b].[m] FROM [p:d.t] AS [a] INNER JOIN [p:d.u] AS [b] ON [a].[id] = [b].[id]",
      builder.buildQuery(false, SqlText.of("SELECT a.n, b.m FROM [p:d.t] a JOIN [p:d.u] b ON a.id = b.id"), null, schema, new Hashtable<String, String>()));
    assertThrows(CacheException.class, () -> builder.buildQuery(false, SqlText.of("SELECT n FROM t LIMIT 5 OFFSET 10"), null, schema, new Hashtable<String, String>()));
    assertEquals("DELETE FROM t", builder.buildQuery(true, SqlText.of("DELETE FROM t"), null, schema, null));
    assertThrows(CacheException.class, () -> builder.buildQuery(false, SqlText.of("DELETE FROM t"), null, schema, null));
  }

  @Test
  void sqliteCacheDdl() throws Exception {
    SqliteDialect dialect = new SqliteDialect();
    assertEquals("CREATE TABLE [t] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [name] NVARCHAR(50))",
      dialect.createTableSql(QueryHandle.parse("CREATE TABLE t (id INTEGER IDENTITY PRIMARY KEY, name NVARCHAR(50))")));
    assertEquals("ALTER TABLE [a] RENAME TO [b]", dialect.renameTableSql("a", "b"));
    String[][] refused = {{"406", "CREATE TABLE t (id INTEGER IDENTITY, n INT)"},
      {"407", "CREATE TABLE t (id INTEGER IDENTITY PRIMARY KEY, j INTEGER IDENTITY PRIMARY KEY)"},
      {"408", "CREATE TABLE t (id VARCHAR(5) IDENTITY PRIMARY KEY)"},
      {"409", "CREATE TABLE t (id INTEGER IDENTITY, j INT, PRIMARY KEY (id, j))"}};
    for (String[] c : refused)
      assertEquals(c[0], assertThrows(SqlException.class, () -> dialect.createTableSql(QueryHandle.parse(c[1]))).getCode());
  }

  @Test
  void sqliteRewritesDatePartAsStrftime() throws Exception {
    assertEquals("SELECT strftime('%m', [d]) AS [m], [n] FROM [t]",
      new SqliteDialect().createTableSql(QueryHandle.parse("SELECT DATEPART(month, d) AS m, n FROM t")));
  }
}
