package SelteVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class ScriptEngineTest {
  /** An operation returning "count" rows with n = 1..count; a negative count fails. */
  public static class RowsOperation implements ActionInterface {
    public String getInfo() {
      return "<rsb:info title='rows' desc='Returns numbered rows.'><input name='count' required='true'/><output name='n'/></rsb:info>";
    }

    public void execute(OperationContext context) throws CacheException {
      int count = Integer.parseInt(context.getInput("count"));
      if (count < 0)
        throw new SqlException("rows", "negative count");
      for (int i = 1; i <= count; i++) {
        context.setOutput("n", "" + i);
        context.setOutput("who", context.getInput("who"));
        context.setOutput("gbq:page", "" + i);
        context.pushRecord("row", "");
      }
    }
  }

  static {
    OperationRegistry.register("test", "Rows", RowsOperation.class);
  }

  static RenderContext run(String script) throws SqlException {
    ProjectFile file = new ProjectFile("test.rsb", null);
    file.parseWith("test", "test.rsb", script, null, null);
    RenderContext context = new RenderContext();
    file.execute(context);
    return context;
  }

  static String rows(RenderContext context) {
    StringBuffer text = new StringBuffer();
    Vector rows = context.getResultRows();
    for (int i = 0; i < rows.size(); i++)
      text.append(i > 0 ? " | " : "").append(rows.elementAt(i));
    return text.toString();
  }

  @Test
  void setUnsetAndPushGiveRows() throws SqlException {
    RenderContext c = run("<rsb:info title='t' other:p='1'/><rsb:set attr='a' value='hello'/><rsb:set item='x' attr='b#' value='1'/>"
        + "<rsb:set item='x' attr='b#' value='[a]'/><rsb:push/><rsb:unset attr='a'/><rsb:push item='x'/><rsb:unset item='x'/><rsb:push/>");
    assertEquals("other:p=[1] a=[hello] | b=[1, hello] | other:p=[1]", rows(c));
    assertEquals(null, c.findItem("x"));
  }

  @Test
  void ifComparesWithItsOperatorsAndExpressions() throws SqlException {
    RenderContext c = run("<rsb:set attr='n' value='10'/>"
        + "<rsb:if attr='n' value='9' operator='greaterthan'>gt </rsb:if>"
        + "<rsb:if attr='n' value='9' operator='lessthan'>lt <rsb:else>notlt </rsb:else></rsb:if>"
        + "<rsb:if attr='n' value='10' operator='equals'>eq </rsb:if>"
        + "<rsb:if attr='m' operator='null'>null </rsb:if>"
        + "<rsb:if attr='n' operator='hasvalue'>has </rsb:if>"
        + "<rsb:if exp='[n] * 2 == 20 &amp;&amp; !([n] &lt; 5)'>exp</rsb:if>");
    assertEquals("gt notlt eq null has exp", c.getOutputText());
    SqlException e = assertThrows(SqlException.class, () -> run("<rsb:if attr='m' value='1' operator='equals'>x</rsb:if>"));
    assertTrue(e.getMessage().contains("The attribute 'm' does not exist"), e.getMessage());
    e = assertThrows(SqlException.class, () -> run("<rsb:if exp='1 +'>x</rsb:if>"));
    assertTrue(e.getMessage().contains("Cannot parse expression"), e.getMessage());
  }

  @Test
  void enumWalksAttributesListsAndRanges() throws SqlException {
    RenderContext c = run("<rsb:set item='src' attr='p' value='1'/><rsb:set item='src' attr='q' value='2'/>"
        + "<rsb:enum item='src'>[_attr]=[_value];</rsb:enum>"
        + "<rsb:enum list='x,y'>[_value]</rsb:enum>"
        + "<rsb:enum range='3..1'>[_value]<rsb:if attr='_value' value='2' operator='equals' action='break'/></rsb:enum>");
    assertEquals("p=1;q=2;x,y32", c.getOutputText());
  }

  @Test
  void enumSplitsAListOnAPipe() throws SqlException {
    assertEquals("a;b;", run("<rsb:enum list='a|b' separator='|'>[_value];</rsb:enum>").getOutputText());
  }

  @Test
  void mapAndSelectCopyAndChoose() throws SqlException {
    RenderContext c = run("<rsb:set item='in' attr='a:x' value='1'/><rsb:set item='in' attr='a:y' value='2'/>"
        + "<rsb:map from='in' to='out' map='b:* = a:*'/><rsb:push item='out'/>"
        + "<rsb:select value='[out.b:y]'><rsb:case value='1'>one</rsb:case><rsb:case value='[0-9]' match='regex'>digit</rsb:case>"
        + "<rsb:default>none</rsb:default></rsb:select>");
    assertEquals("b:x=[1] b:y=[2]", rows(c));
    assertEquals("digit", c.getOutputText());
  }

  @Test
  void catchAndFinallyRunAroundAFailingCall() throws SqlException {
    RenderContext c = run("<rsb:script><rsb:set attr='count' value='-1'/><rsb:call op='testRows'><rsb:push/></rsb:call>"
        + "<rsb:catch code='rows'>caught [_code]: [_message];</rsb:catch><rsb:finally>finally</rsb:finally></rsb:script>");
    assertEquals("caught rows: negative count;finally", c.getOutputText());
    SqlException e = assertThrows(SqlException.class, () -> run("<rsb:script><rsb:set attr='count' value='-1'/><rsb:call op='testRows'/>"
        + "<rsb:catch code='other'>no</rsb:catch></rsb:script>"));
    assertEquals("rows", e.getCode());
    e = assertThrows(SqlException.class, () -> run("<rsb:set attr='count' value='-1'/><rsb:call op='testRows'><rsb:catch code='rows'><rsb:call op='testMissing'/></rsb:catch></rsb:call>"));
    assertEquals("rsb:call", e.getCode());
  }

  @Test
  void callRunsARegisteredOperationAndItsRowsComeBack() throws SqlException {
    RenderContext c = run("<rsb:set attr='count' value='2'/><rsb:set attr='who' value='me'/>"
        + "<rsb:call op='testRows' out='r' ignoreprefix='gbq'><rsb:set attr='twice' value='[r.n][n]'/><rsb:push/></rsb:call>");
    assertEquals("n=[1] who=[me] twice=[11] | n=[2] who=[me] twice=[22]", rows(c));
    SqlException e = assertThrows(SqlException.class, () -> run("<rsb:call op='testMissing'/>"));
    assertTrue(e.getMessage().contains("Unable to load the operation testMissing"), e.getMessage());
  }

  @Test
  void operationsListerListsTheRegisteredOperations() throws SqlException {
    RenderContext c = run("<rsb:set attr='mask' value='Row*'/><rsb:set attr='connector' value='t*'/>"
        + "<rsb:call op='rsbListOperations'><rsb:push/></rsb:call>");
    String listed = rows(c);
    assertTrue(listed.contains("rsb:shortname=[Rows]") && listed.contains("rsb:connector=[test]"), listed);
    assertTrue(listed.contains("rsb:description=[Returns numbered rows.]"), listed);
  }

  @Test
  void operationsTakeTheDefaultsAndRequiredInputsOfTheirInfo() throws SqlException {
    String listed = rows(run("<rsb:set attr='mask' value='Row*'/><rsb:call op='rsbListOperations'><rsb:push/></rsb:call>"));
    assertTrue(listed.contains("rsb:shortname=[Rows]"), listed);
    SqlException e = assertThrows(SqlException.class, () -> run("<rsb:call op='rsbGetInfo'/>"));
    assertTrue(e.getMessage().contains("The input name of") && e.getMessage().contains("is required"), e.getMessage());
  }

  @Test
  void listingEveryOperationReadsEachInfo() throws SqlException {
    RenderContext c = run("<rsb:set attr='mask' value='*'/><rsb:set attr='connector' value='*'/><rsb:set attr='listinfo' value='true'/>"
        + "<rsb:call op='rsbListOperations'><rsb:push/></rsb:call>");
    OperationRegistry all = new OperationRegistry();
    all.load(c, true);
    assertEquals(all.getOperations().length, c.getResultRows().size());
    assertTrue(rows(c).contains("<input name=\"Timeout\" desc=\"The timeout to wait for the query to complete in seconds.\" default=\"10\"/>"), rows(c));
  }

  @Test
  void embeddedScriptsParseIntoKeywords() throws CacheException {
    ResourceRegistry registry = ResourceRegistry.forProvider("GoogleBigQuery");
    assertEquals(13, registry.getScriptNames().length);
    for (String name : registry.getScriptNames()) {
      ProjectFile file = new ProjectFile(name, null);
      file.parseWith(name, name, registry.getScript(name), null, null);
      assertTrue(file.getScriptRoot().getInfo() != null, name);
    }
    ProjectFile file = new ProjectFile("DATASETS.RSD", null);
    file.parseWith("DATASETS.RSD", "DATASETS.RSD", registry.getScript("datasets.rsd"), null, null);
    ScriptElement inner = (ScriptElement)file.scriptRoot.children.elementAt(0);
    assertTrue(inner.getInfo() == file.getScriptRoot().getInfo());
    assertEquals("Datasets", file.getScriptRoot().getInfo().getName());
    assertEquals(5, file.getScriptRoot().getInfo().getColumns().size());
  }

  @Test
  void embeddedScriptsAreFoundUnderATurkishLocale() throws CacheException {
    Locale saved = Locale.getDefault();
    Locale.setDefault(new Locale("tr", "TR"));
    try {
      assertTrue(ResourceRegistry.getDefault().hasScript("insertjob.rsb"));
    } finally {
      Locale.setDefault(saved);
    }
  }

  @Test
  void scriptFaultsAreReportedAtParse() {
    assertThrows(SqlException.class, () -> run("<rsb:set atr='a' value='1'/>"));
    assertThrows(SqlException.class, () -> run("<rsb:set attr='a' value='[b'/>"));
    assertThrows(SqlException.class, () -> run("<rsb:if attr='a'>x</rsb:script>"));
    assertThrows(SqlException.class, () -> run("<rsb:if attr='a' operator='null'><rsb:catch>x</rsb:catch></rsb:if>"));
    SqlException e = assertThrows(SqlException.class, () -> run("[x | nosuch()]"));
    assertTrue(e.getMessage().contains("Unknown formatter 'nosuch'"), e.getMessage());
  }
}
