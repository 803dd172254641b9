package SelteVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FormatterTest {
  static String eval(String expression) throws SqlException {
    RenderContext c = new RenderContext();
    c.getCurrentItem().setAttribute("s", "Hello World");
    c.getCurrentItem().setAttribute("n", "3.7");
    c.getCurrentItem().setAttribute("d", "2016-01-31 10:20:30");
    c.getCurrentItem().setAttribute("p", "quarter");
    c.getCurrentItem().addAttribute("m", "a");
    c.getCurrentItem().addAttribute("m", "b");
    return new Expression(expression, null).evaluate(c);
  }

  @Test
  void eachFormatterAnswersUnderItsInfoName() throws SqlException {
    String[][] cases = {
      { "[s | alphanumericfilter()]", "HelloWorld" }, { "[n | and(true)]", "false" }, { "[s | ascii()]", "72" },
      { "[m | print(-)]", "a-b" }, { "[s | azurelink(k, a, c, b)]", "mscs://a.blob.core.windows.net/c/b?SharedKey=k" },
      { "[s | base64encode()]", "SGVsbG8gV29ybGQ=" }, { "[n | decimal(2)]", "3.70" }, { "[n | floorfunction()]", "3" },
      { "[s | islower(yes, no)]", "no" }, { "[s | replicate(2)]", "Hello WorldHello World" }, { "[s | reverse()]", "dlroW olleH" },
      { "[s | rssattrisalpha(y, n)]", "n" }, { "[s | rfind(o)]", "7" }, { "[s | splitformatter(' ', 2)]", "World" },
      { "[s | substring(6)]", "Hello" }, { "[s | urlencode()]", "Hello%20World" }, { "[s | substring(1, 3) | reverse()]", "lro" },
      { "x\\[[s | filenameformatter()]\\]", "x[Hello World]" }, { "[platform()]", "java" },
      { "[p | dateadd(-1, 2016-01-31)]", "2015-10-31 00:00:00" }, { "[d | monthfunction()]", "1" } };
    for (String[] c : cases)
      assertEquals(c[1], eval(c[0]), c[0]);
    assertTrue(eval("[currentfiletimefunction()]").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{7}"));
    assertTrue(eval("[s | yuibutton(b1)]").contains("<div id='b1Holder'></div>"));
    assertEquals("<table><tr><td>d</td><td>2016-01-31 10:20:30</td></tr><tr><td>m</td><td><table><tr><td>a</td></tr><tr><td>b</td></tr></table></td></tr>"
        + "<tr><td>n</td><td>3.7</td></tr><tr><td>p</td><td>quarter</td></tr><tr><td>s</td><td>Hello World</td></tr></table>", eval("[_input.*]"));
  }

  @Test
  void quotedFirstArgumentKeepsItsComma() throws SqlException {
    RenderContext c = new RenderContext();
    c.getCurrentItem().setAttribute("x", "a,b,c");
    assertEquals("b 3", new Expression("[x | splitformatter(',', 2)] [x | rfind(',')]", null).evaluate(c));
  }

  @Test
  void formattersRefuseMissingArguments() {
    String[] bad = { "[n | and()]", "[s | azurelink(k)]", "[s | replicate()]", "[s | rfind()]", "[s | splitformatter()]",
      "[s | substring()]", "[s | yuibutton()]", "[m | print(-) | nosuch()]",
      "[s | dateadd(1, 2016-01-31)]", "[p | dateadd(1.5, 2016-01-31)]", "[p | dateadd(1, x)]", "[s | monthfunction()]" };
    for (String b : bad)
      assertThrows(CacheException.class, () -> eval(b), b);
  }
}
