package SelteVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptSessionTest {
  /** Authorizes the script named ok.rsb, and any script for the user bob, as an appAuthorize operation would (ODataTest's too). */
  public static class AuthorizeOperation implements ActionInterface {
    public String getInfo() {
      return "<rsb:info title='authorize' desc='Authorizes ok.rsb, and bob.'/>";
    }

    public void execute(OperationContext context) throws CacheException {
      context.setOutput("authorized", "" + (context.getInput("resourcepath").endsWith("ok.rsb") || "bob".equals(context.getInput("user"))));
      context.pushRecord("auth", "");
    }
  }

  static {
    OperationRegistry.register("app", "Authorize", AuthorizeOperation.class);
    OperationRegistry.register("test", "Rows", ScriptEngineTest.RowsOperation.class);
  }

  @TempDir
  File dir;

  void file(String name, String text) throws Exception {
    Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
  }

  /** Runs a script of the directory through a session; returns its output text, rows after "||". */
  String run(String script, String... parameters) throws SqlException {
    RsbSession session = new DefaultRsbSession(dir.getPath(), null);
    session.setCollectResults(true);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    session.setOutputStream(out);
    Hashtable input = new Hashtable();
    for (int i = 0; i < parameters.length; i += 2)
      input.put(parameters[i], parameters[i + 1]);
    session.applyParameters(input);
    session.executeTemplate(script);
    StringBuffer text = new StringBuffer(out.toString().trim());
    Column[] rows = session.getResults();
    for (int i = 0; rows != null && i < rows.length; i++)
      text.append(" || ").append(((ResultRow)rows[i]).getItems());
    return text.toString();
  }

  @Test
  void sessionRunsAScriptAndReturnsItsRows() throws Exception {
    file("rows.rsb", "<rsb:info title='rows'><input name='count' default='2'/></rsb:info>"
        + "<rsb:call op='testRows'><rsb:push/></rsb:call>");
    assertEquals(" || n=[1] who=[me] gbq:page=[1] || n=[2] who=[me] gbq:page=[2]", run("rows.rsb", "who", "me"));
    assertEquals(" || n=[1] who=[you] gbq:page=[1]", run("rows.rsb", "who", "you", "count", "1"));
    file("outer.rsb", "<rsb:call op='rows.rsb'><rsb:set attr='via' value='outer'/><rsb:push/></rsb:call>");
    assertEquals(" || n=[1] who=[it] gbq:page=[1] via=[outer]", run("outer.rsb", "who", "it", "count", "1"));
    SqlException e = assertThrows(SqlException.class, () -> run("missing.rsb"));
    assertTrue(e.getMessage().contains("does not exist"), e.getMessage());
  }

  @Test
  void callFormatsRowsAndItemWriteSavesTheInput() throws Exception {
    File saved = new File(dir, "item.xml");
    file("fmt.rsb", "<rsb:set attr='count' value='1'/><rsb:call op='testRows' format='item.*'/>"
        + "<rsb:set attr='file' value='" + saved.getPath().replace('\\', '/') + "'/><rsb:call op='rsbItemWrite'/>");
    assertEquals("<html><body><table><tr><td>gbq:page</td><td>1</td></tr><tr><td>n</td><td>1</td></tr></table></body></html>", run("fmt.rsb"));
    String xml = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
    assertTrue(xml.contains("<attr name=\"count\">1</attr>"), xml);
  }

  @Test
  void includeAndRenderBringInOtherFiles() throws Exception {
    file("inc.rsb", "<rsb:set attr='fromInc' value='inc:[a]'/>");
    file("tpl.rst", "tpl [a] [k]");
    file("main.rsb", "<rsb:set attr='a' value='A'/><rsb:include file='inc.rsb'/>[fromInc] "
        + "<rsb:render template='tpl.rst?k=K'/>");
    assertEquals("inc:A tpl A K", run("main.rsb"));
    file("twice.rsb", "<rsb:script><rsb:render template='tpl.rst' input='nosuch'/><rsb:catch>caught;</rsb:catch></rsb:script><rsb:render template='tpl.rst'/>");
    assertEquals("caught;tpl", run("twice.rsb"));
  }

  @Test
  void restrictAsksTheAuthorizeOperation() throws Exception {
    file("ok.rsb", "<rsb:restrict user='bob'/>allowed");
    file("no.rsb", "<rsb:restrict user='bob'/>allowed");
    file("blk.rsb", "<rsb:if exp='1'><rsb:restrict user='bob'>allowed<rsb:else>denied</rsb:else></rsb:restrict></rsb:if>");
    assertEquals("allowed", run("ok.rsb"));
    assertEquals("denied", run("blk.rsb"));
    SqlException e = assertThrows(SqlException.class, () -> run("no.rsb"));
    assertEquals("rsb:restrict", e.getCode());
  }

  @Test
  void cacheServesTheSavedOutput() throws Exception {
    file("page.rst", "<rsb:cache file='" + new File(dir, "page.cache").getPath().replace('\\', '/') + "' duration='5'/>page [v]");
    assertEquals("page one", run("page.rst", "v", "one"));
    assertEquals("page one", run("page.rst", "v", "two"));
    assertEquals("page one", new String(Files.readAllBytes(new File(dir, "page.cache").toPath()), "UTF-8").trim());
    file("keyed.rst", "<rsb:cache key='k[v]' duration='5'/>keyed [w]");
    assertEquals("keyed 1", run("keyed.rst", "v", "a", "w", "1"));
    assertEquals("keyed 1", run("keyed.rst", "v", "a", "w", "2"));
    assertEquals("keyed 3", run("keyed.rst", "v", "b", "w", "3"));
  }
}
