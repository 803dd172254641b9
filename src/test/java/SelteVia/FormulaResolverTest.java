package SelteVia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** FormulaResolver: literals of conditions retyped by their value, the statement rebuilt; nothing to change gives null. */
class FormulaResolverTest {
  @Test
  void aLiteralOnTheLeftOfAComparisonIsRetypedAndTheQueryRebuilt() throws Exception {
    FormulaResolver resolver = new FormulaResolver(new SourceAdapter("JDBC Provider"), new PreparedQuery());
    QueryHandle rebuilt = resolver.resolveReference(SqlText.of("SELECT name FROM people WHERE 2 = id AND name = 'Bob'").getSelect(), null);
    assertEquals("SELECT [name] FROM [people] WHERE 2 = [id] AND [name] = 'Bob'", rebuilt.getText());
    assertNull(resolver.resolveReference(SqlText.of("SELECT name FROM people WHERE id = 2").getSelect(), null));
  }
}
