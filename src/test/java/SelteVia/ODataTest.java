package SelteVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.jetty.ScriptHost;

class ODataTest {
  /** Keeps the request log rows the OData handler hands to appSetAPIRequestLogs. */
  public static class RequestLogOperation implements ActionInterface {
    static Vector logs = new Vector();

    public void execute(OperationContext context) throws CacheException {
      logs.addElement(ItemSlot.copy(context.getInputItem()));
    }
  }

  /** Authenticates any user whose password is "pw", as an appAuthenticate operation would. */
  public static class AuthenticateOperation implements ActionInterface {
    public void execute(OperationContext context) throws CacheException {
      context.setOutput("authorized", "" + "pw".equals(context.getInput("password")));
      context.setOutput("user", context.getInput("user"));
      context.pushRecord("auth", "");
    }
  }

  static {
    OperationRegistry.register("app", "SetAPIRequestLogs", RequestLogOperation.class);
    OperationRegistry.register("app", "Authenticate", AuthenticateOperation.class);
    OperationRegistry.register("app", "Authorize", ScriptSessionTest.AuthorizeOperation.class);
  }

  /** Pushes the row r when the request names no key, or names r's id as its key. */
  static final String PUSH = "<rsb:if attr='odata:itemquery' value='true' operator='notequals'><rsb:push item='r'/></rsb:if>"
      + "<rsb:if attr='odata:navigation' value='[odata:table]([r.id])' operator='equals'><rsb:push item='r'/></rsb:if>";

  @TempDir
  File dir;
  String container;

  void file(String name, String text) throws Exception {
    Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
  }

  /** A table script of two customers, a table script that ignores keys, and the service script calling the OData operation. */
  @BeforeEach
  void scripts() throws Exception {
    file("customers.rsd", "<rsb:info title='Customers' desc='Customers of the shop.'>"
        + "<attr name='id' xs:type='int' key='true' desc='The id.'/><attr name='name' xs:type='string' columnsize='50'/>"
        + "<attr name='active' xs:type='bool'/></rsb:info>"
        + "<rsb:set item='r' attr='id' value='1'/><rsb:set item='r' attr='name' value='Ann &amp; Co'/><rsb:set item='r' attr='active' value='true'/>" + PUSH
        + "<rsb:set item='r' attr='id' value='2'/><rsb:set item='r' attr='name' value='Bob'/><rsb:set item='r' attr='active' value='false'/>" + PUSH);
    file("all.rsd", "<rsb:info title='All'><attr name='id' xs:type='int' key='true'/></rsb:info>"
        + "<rsb:set item='r' attr='id' value='1'/><rsb:push item='r'/><rsb:set item='r' attr='id' value='2'/><rsb:push item='r'/>");
    file("service.rsb", "<rsb:set attr='ds:operation#' value='customers.rsd'/><rsb:set attr='ds:name#' value='Customers'/>"
        + "<rsb:set attr='ds:operation#' value='all.rsd'/><rsb:set attr='ds:name#' value='All'/>"
        + "<rsb:set attr='ds:serverbaseurl' value='http://host/api.rsc/Customers'/>"
        + "<rsb:call op='rsbOData'><rsb:push/></rsb:call>");
    file("news.rsb", "<rsb:info title='News'/>"
        + "<rsb:set item='r' attr='rss:title' value='First &lt;one&gt;'/><rsb:set item='r' attr='rss:description' value='&lt;b&gt;bold&lt;/b&gt;'/>"
        + "<rsb:set item='r' attr='phone:shortdesc' value='short'/><rsb:set item='r' attr='rss:link' value='http://example.org/1'/><rsb:push item='r'/>"
        + "<rsb:set item='r' attr='rss:title' value='Second'/><rsb:set item='r' attr='rss:description' value='two'/><rsb:push item='r'/>"
        + "<rsb:set item='_sql' attr='query' value='SELECT 1'/>");
    // The handler names the container after the running script's location.
    container = new File(dir, "service.rsb").getPath();
    RequestLogOperation.logs.clear();
  }

  /** Runs a script of the directory through a session with parameters; returns the text written. */
  String run(String script, String... parameters) throws SqlException {
    return run(new ByteArrayOutputStream(), script, parameters);
  }

  String run(ByteArrayOutputStream out, String script, String... parameters) throws SqlException {
    RsbSession session = new DefaultRsbSession(dir.getPath(), null);
    session.setOutputStream(out);
    Hashtable input = new Hashtable();
    input.put("data:httpmethod", "GET");
    for (int i = 0; i < parameters.length; i += 2)
      input.put(parameters[i], parameters[i + 1]);
    session.applyParameters(input);
    session.executeTemplate(script);
    return out.toString();
  }

  @Test
  void metadataDescribesTheTableScripts() throws Exception {
    String text = run("service.rsb", "odata:path", "$metadata");
    assertTrue(text.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<edmx:Edmx Version=\"4.0\""), text);
    assertTrue(text.contains("<EntityType Name=\"Customers\">\r\n        <Key>\r\n          <PropertyRef Name=\"id\" />\r\n        </Key>\r\n"
        + "\t<Property Name=\"id\" Type=\"Edm.Int32\" Nullable=\"false\"/>\r\n"
        + "\t<Property Name=\"name\" Type=\"Edm.String\" Nullable=\"true\" MaxLength=\"50\" />\r\n"
        + "\t<Property Name=\"active\" Type=\"Edm.Boolean\"/>\r\n      </EntityType>"), text);
    assertTrue(text.contains("<EntitySet Name=\"All\" EntityType=\"" + container + ".All\" />\r\n"
        + "        <EntitySet Name=\"Customers\" EntityType=\"" + container + ".Customers\" />\r\n      </EntityContainer>"), text);
    assertTrue(text.endsWith("</Schema>\r\n  </edmx:DataServices>\r\n</edmx:Edmx>\r\n"), text);
    text = run("service.rsb", "odata:path", "$metadata", "ds:defaultversion", "3.0");
    assertTrue(text.contains("<edmx:DataServices m:DataServiceVersion=\"3.0\"") && text.contains("m:IsDefaultEntityContainer=\"true\"")
        && text.contains("Type=\"Edm.DateTime") == false && text.contains("FixedLength=\"false\""), text);
  }

  @Test
  void serviceDocumentInAtomAndJson() throws Exception {
    String text = run("service.rsb", "odata:path", "/", "odata:format", "atom");
    assertTrue(text.contains("<service xml:base=\"http://host/api.rsc/\" ") && text.contains("<atom:title>Default</atom:title>\r\n"
        + "    <collection href=\"All\">\r\n      <atom:title>All</atom:title>\r\n    </collection>\r\n"
        + "    <collection href=\"Customers\">\r\n      <atom:title>Customers</atom:title>\r\n    </collection>\r\n  </workspace>\r\n</service>"), text);
    assertEquals("{\"@odata.context\":\"http://host/api.rsc/$metadata\",\"value\":[{\"name\":\"All\",\"kind\":\"EntitySet\",\"url\":\"All\"},"
        + "{\"name\":\"Customers\",\"kind\":\"EntitySet\",\"url\":\"Customers\"}]}", run("service.rsb", "odata:format", "json"));
    assertEquals("{\"odata.metadata\":\"http://host/api.rsc/$metadata\",\"value\":[{\"name\":\"All\",\"url\":\"All\"},{\"name\":\"Customers\",\"url\":\"Customers\"}]}",
        run("service.rsb", "odata:format", "json", "ds:defaultversion", "3.0"));
  }

  @Test
  void withoutOperationsEveryTableScriptOfTheFolderIsServed() throws Exception {
    file("default.rsb", "<rsb:set attr='ds:serverbaseurl' value='http://host/api.rsc/'/><rsb:call op='rsbOData'><rsb:push/></rsb:call>");
    assertEquals("{\"@odata.context\":\"http://host/api.rsc/$metadata\",\"value\":[{\"name\":\"all\",\"kind\":\"EntitySet\",\"url\":\"all\"},"
        + "{\"name\":\"customers\",\"kind\":\"EntitySet\",\"url\":\"customers\"}]}", run("default.rsb"));
    String text = run("default.rsb", "odata:path", "$metadata");
    assertTrue(text.contains("<EntitySet Name=\"all\" ") && text.contains("<EntitySet Name=\"customers\" "), text);
  }

  @Test
  void feedAndKeyedEntryInAtom() throws Exception {
    String text = run("service.rsb", "odata:path", "Customers", "odata:format", "atom");
    assertTrue(text.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<feed xmlns=\"http://www.w3.org/2005/Atom\" xml:base=\"http://host/api.rsc/\" "), text);
    assertTrue(text.contains("<title type=\"text\">Customers</title>") && text.contains("<id>http://host/api.rsc/Customers(1)</id>")
        && text.contains("<d:name m:type=\"String\">Ann &amp; Co</d:name>") && text.contains("<link rel=\"edit\" title=\"Customers\" href=\"Customers(2)\"/>")
        && text.contains("<d:active m:type=\"Boolean\">false</d:active>") && text.endsWith("</entry></feed>\r\n"), text);
    text = run("service.rsb", "odata:path", "Customers(2)", "odata:format", "atom");
    assertTrue(text.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?><entry xmlns:d="), text);
    assertTrue(text.contains("<id>http://host/api.rsc/Customers(2)</id>") && text.contains("<d:id m:type=\"Int32\">2</d:id>")
        && !text.contains("Ann") && !text.contains("<feed") && text.endsWith("</entry>"), text);
  }

  @Test
  void formatOptionOfTheQueryPicksTheAnswer() throws Exception {
    String text = run("service.rsb", "odata:path", "Customers", "odata:query", "$format=atom");
    assertTrue(text.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<feed "), text);
    SqlException e = assertThrows(SqlException.class, () -> run("service.rsb", "odata:path", "Customers", "odata:query", "$format=xml"));
    assertTrue(e.getMessage().startsWith("Invalid $format query option"), e.getMessage());
  }

  @Test
  void feedAndKeyedEntryInJson() throws Exception {
    String text = run("service.rsb", "odata:path", "Customers", "odata:format", "json", "odata:query", "$select=id,name");
    assertEquals("{\"@odata.context\":\"http://host/api.rsc/$metadata#Customers\",\"value\":[{\"@odata.id\":\"http://host/api.rsc/Customers(1)\", "
        + "\"name\": \"Ann & Co\", \"id\": 1},{\"@odata.id\":\"http://host/api.rsc/Customers(2)\", \"name\": \"Bob\", \"id\": 2}]}", text);
    assertEquals("{\"@odata.context\":\"http://host/api.rsc/$metadata#Customers/$entity\",\"@odata.id\":\"http://host/api.rsc/Customers(2)\", "
        + "\"name\": \"Bob\", \"active\": false, \"id\": 2}", run("service.rsb", "odata:path", "Customers(2)", "odata:format", "json"));
  }

  @Test
  void htmlTablePage() throws Exception {
    String text = run("news.rsb", "@html", "");
    assertTrue(text.startsWith("<html>\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf8\" /><style>"), text);
    assertTrue(text.contains("<table><tr><th>rss:title</th><th>rss:description</th><th>phone:shortdesc</th><th>rss:link</th></tr>\n"
        + "<tr><td>First &lt;one&gt;</td><td>&lt;b&gt;bold&lt;/b&gt;</td><td>short</td><td>http://example.org/1</td></tr>\n"
        + "<tr><td>Second</td><td>two</td><td>short</td><td>http://example.org/1</td></tr>\n</table></body>\n</html>\n"), text);
  }

  @Test
  void htmlTableKeepsPlainColumns() throws Exception {
    file("plain.rsb", "<rsb:set item='r' attr='id' value='1'/><rsb:set item='r' attr='rss:title' value='T'/><rsb:push item='r'/>");
    String text = run("plain.rsb", "@html", "");
    assertTrue(text.contains("<table><tr><th>id</th><th>rss:title</th></tr>\n<tr><td>1</td><td>T</td></tr>\n</table>"), text);
  }

  @Test
  void requestParamsOutliveTheRows() throws Exception {
    assertEquals("{\"@odata.context\":\"http://host/api.rsc/$metadata#Customers\",\"value\":[]}",
        run("service.rsb", "odata:path", "Customers", "odata:query", "$top=0"));
    file("all.rsd", "<rsb:info title='All'><attr name='id' xs:type='int' key='true'/></rsb:info>");
    String text = run("service.rsb", "odata:path", "All", "odata:format", "atom");
    assertTrue(text.contains("xml:base=\"http://host/api.rsc/\"") && text.contains("<title type=\"text\">All</title>")
        && text.contains("<id>http://host/api.rsc/All/</id>") && text.endsWith("</feed>\r\n"), text);
  }

  @Test
  void phoneListAndDetailPages() throws Exception {
    String text = run("news.rsb", "@phone", "");
    assertTrue(text.startsWith("<!DOCTYPE html>\n<html>\n  <head>\n    <title>News</title>"), text);
    assertTrue(text.contains("<ul data-role=\"listview\" data-filter=\"true\">\n      <li>\n        <h3 class=\"ui-li-heading\"><a href=\"#item1\">First &lt;one&gt;</a></h3>\n"
        + "        <p class=\"ui-li-desc\">short</p>\n      </li>"), text);
    assertTrue(text.contains("<div data-role=\"page\" id=\"item2\">\n  <div data-role=\"header\">\n    <h1>Second</h1>"), text);
    assertTrue(text.contains("<h4>rss:description</h4>\n&lt;b&gt;bold&lt;/b&gt;\n") && text.contains("<a href=\"http://example.org/1\" rel=\"external\">"), text);
    assertTrue(text.endsWith("</div>\n</body>\n</html>"), text);
  }

  @Test
  void debugDumpListsTheRunsItems() throws Exception {
    assertEquals("", run("news.rsb"));
    RsbSession.debugEnabled = true;
    try {
      assertEquals("[_sql]\nquery: [SELECT 1]\n[_connector]\n[_output]\n", run("news.rsb"));
    } finally {
      RsbSession.debugEnabled = false;
    }
  }

  @Test
  void unknownEntitySetAnsweredWithTheHandlersError() throws Exception {
    SqlException e = assertThrows(SqlException.class, () -> run("service.rsb", "odata:path", "Nope"));
    assertEquals("rsb:parse", e.getCode());
    assertTrue(e.getMessage().contains("Nope.rsd' does not exist"), e.getMessage());
    ItemSlot log = (ItemSlot)RequestLogOperation.logs.lastElement();
    assertEquals("FAILED", log.getValue("status"));
    assertEquals("Nope", log.getValue("table"));
    assertTrue(log.getValue("error").contains("does not exist"), log.toString());
  }

  @Test
  void handlerAndFeedWriterRefuseWhatTheyCannotAnswer() throws Exception {
    SqlException e = assertThrows(SqlException.class, () -> run("service.rsb", "odata:path", "Customers", "odata:format", "xml"));
    assertTrue(e.getMessage().startsWith("Invalid $format query option"), e.getMessage());
    e = assertThrows(SqlException.class, () -> run("service.rsb", "odata:path", "Customers", "data:httpmethod", "DELETE"));
    assertEquals("Update and Delete only available for a single entity.", e.getMessage());
    e = assertThrows(SqlException.class, () -> run("service.rsb", "odata:path", "Customers", "data:httpmethod", "HEAD"));
    assertEquals("This http method is not supported or allowed.", e.getMessage());
    // A keyed request whose script answers two rows gets the writer's error body, in its format.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    e = assertThrows(SqlException.class, () -> run(out, "service.rsb", "odata:path", "All(1)", "odata:format", "atom"));
    assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<error xmlns=\"http://docs.oasis-open.org/odata/ns/metadata\">\r\n"
        + "<code>rsb:dataservices</code>\r\n<message>Multiple entries found for key-based query.</message>\r\n</error>", out.toString());
    ByteArrayOutputStream json = new ByteArrayOutputStream();
    assertThrows(SqlException.class, () -> run(json, "service.rsb", "odata:path", "All(1)", "odata:format", "json"));
    assertEquals("{\r\n\"error\": {\r\n\"code\": \"rsb:dataservices\", \"message\": \"Multiple entries found for key-based query.\"\r\n}\r\n}", json.toString());
  }

  /** GET of a path of the served directory with headers (name, value ...): "status body". */
  String get(org.eclipse.jetty.server.Server server, String path, String... headers) throws Exception {
    HttpRequest.Builder request = HttpRequest.newBuilder(server.getURI().resolve(path));
    for (int i = 0; i < headers.length; i += 2)
      request.header(headers[i], headers[i + 1]);
    HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    return response.statusCode() + " " + response.body();
  }

  @Test
  void scriptsServedByTheServletInJetty() throws Exception {
    file("secret.rsb", "<rsb:restrict user='admin' authtoken='t1'/><rsb:set item='r' attr='text' value='hidden'/><rsb:push item='r'/>");
    file("staff.rsb", "<rsb:restrict user='bob'/><rsb:set item='r' attr='who' value='[_rsb.authuser]'/><rsb:push item='r'/>");
    file("api.rsc", "<rsb:set attr='ds:operation#' value='customers.rsd'/><rsb:set attr='ds:name#' value='Customers'/><rsb:call op='rsbOData'><rsb:push/></rsb:call>");
    org.eclipse.jetty.server.Server server = ScriptHost.start(dir.getPath(), 0);
    try {
      String text = get(server, "/service.rsb/$metadata");
      assertTrue(text.startsWith("200 <?xml") && text.contains("<EntityType Name=\"Customers\">"), text);
      // The path after the script is the OData path; the query string gives the $ options.
      assertEquals("200 {\"@odata.context\":\"http://host/api.rsc/$metadata#Customers\",\"value\":[{\"@odata.id\":\"http://host/api.rsc/Customers(1)\", "
          + "\"id\": 1},{\"@odata.id\":\"http://host/api.rsc/Customers(2)\", \"id\": 2}]}", get(server, "/service.rsb/Customers?$select=id"));
      assertEquals("200 {\"@odata.context\":\"http://host/api.rsc/$metadata#Customers/$entity\",\"@odata.id\":\"http://host/api.rsc/Customers(2)\", "
          + "\"name\": \"Bob\", \"active\": false, \"id\": 2}", get(server, "/service.rsb/Customers(2)"));
      text = get(server, "/service.rsb/Customers", "Accept", "application/atom+xml");
      assertTrue(text.startsWith("200 <?xml") && text.contains(" xml:base=\"http://host/api.rsc/\" "), text);
      // The headers the writer sets (_httpheaders) go with the answer.
      assertEquals("application/atom+xml;charset=utf-8", HttpClient.newHttpClient().send(HttpRequest.newBuilder(server.getURI().resolve("/service.rsb/Customers"))
          .header("Accept", "application/atom+xml").build(), HttpResponse.BodyHandlers.discarding()).headers().firstValue("Content-Type").orElse(null));
      // The sharepoint schema describes the table by the info of the script the request ran; without
      // ds:serverbaseurl the links name the request's URL.
      text = get(server, "/api.rsc/Customers?$sharepoint=true");
      assertTrue(text.startsWith("200 <?xml") && text.contains("<Identifier Name=\"id\" TypeName=\"System.Int32\" />")
          && text.contains(">" + server.getURI() + "api.rsc/</Property>"), text);
      // $format is the handler's odata:format: atom gives Atom, another value its error.
      assertTrue(get(server, "/service.rsb/Customers?$format=atom").startsWith("200 <?xml"));
      assertTrue(get(server, "/service.rsb/Customers?$format=csv").matches("(?s)500 .*Invalid \\$format query option.*"));
      assertTrue(get(server, "/service.rsb/Nope").startsWith("404 "));
      assertTrue(get(server, "/news.rsb?@html").startsWith("200 <html>"));
      // rsb:restrict answers an anonymous caller 401; the token header lets it in.
      assertTrue(get(server, "/secret.rsb").startsWith("401 "));
      assertTrue(get(server, "/secret.rsb?@html", "x-rsbauthtoken", "t1").contains("<td>hidden</td>"));
      // Basic credentials reach appAuthenticate; the user appAuthorize grants is the _rsb item's authuser,
      // another gets the 401 with the login prompt the run set, and no request header goes back.
      assertTrue(get(server, "/staff.rsb?@html", "Authorization", "Basic Ym9iOnB3").contains("<td>bob</td>"));
      HttpResponse<Void> refused = HttpClient.newHttpClient().send(HttpRequest.newBuilder(server.getURI().resolve("/staff.rsb"))
          .header("Authorization", "Basic ZXZlOnB3").build(), HttpResponse.BodyHandlers.discarding());
      assertEquals("401 [Basic realm=\"Sample Service\"] []", refused.statusCode() + " " + refused.headers().allValues("WWW-Authenticate")
          + " " + refused.headers().allValues("Authorization"));
      assertTrue(get(server, "/nope.rsb").startsWith("404 "));
    } finally {
      server.stop();
    }
  }

  @Test
  void postDataKeepsItsFirstFieldName() {
    ItemSlot item = new ItemSlot();
    RsbUtils.applyPostData(null, item, "a=1&b=2", false);
    assertEquals("1", item.getValue("a"));
  }

  @Test
  void servletRunsScriptsOnly() throws Exception {
    file("notes.txt", "not a script");
    org.eclipse.jetty.server.Server server = ScriptHost.start(dir.getPath(), 0);
    try {
      assertTrue(get(server, "/notes.txt").startsWith("404 "));
      assertTrue(get(server, "/all.rsd?@html").matches("(?s)200 <html>.*<td>2</td>.*"));
    } finally {
      server.stop();
    }
  }

  @Test
  void localScriptDoesNotRunOnItsOwnRequest() throws Exception {
    file("local.rsb", "<rsb:restrict authtoken='t1' visibility='local'/><rsb:call op='appSetAPIRequestLogs'/>");
    org.eclipse.jetty.server.Server server = ScriptHost.start(dir.getPath(), 0);
    try {
      assertTrue(get(server, "/local.rsb", "x-rsbauthtoken", "t1").startsWith("401 "));
      assertEquals(0, RequestLogOperation.logs.size());
    } finally {
      server.stop();
    }
  }

  @Test
  void sharepointComparisonFilterNamesItsColumn() throws Exception {
    file("api.rsc", "<rsb:set attr='ds:operation#' value='customers.rsd'/><rsb:set attr='ds:name#' value='Customers'/><rsb:call op='rsbOData'><rsb:push/></rsb:call>");
    org.eclipse.jetty.server.Server server = ScriptHost.start(dir.getPath(), 0);
    try {
      String text = get(server, "/api.rsc/Customers?$sharepoint=ComparisonColumn:name,ComparisonOperation:%3E");
      assertTrue(text.contains(">/Customers?$top=@LimitCustomerss&amp;$filter=@Comparison</Property>")
          && text.contains("Type=\"Comparison\" FilterField=\"name\">"), text);
    } finally {
      server.stop();
    }
  }

  @Test
  void associationEndsReadFromEdmx() throws Exception {
    String edmx = "<Schema><Association Name='CustomerOrders'><End Role='Customer' Type='Shop.Customer' Multiplicity='1'><OnDelete Action='Cascade'/></End>"
        + "<End Role='Orders' Type='Shop.Order' Multiplicity='*'/></Association></Schema>";
    XmlReader reader = new XmlReader(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(edmx.getBytes("UTF-8"))));
    reader.setPath("/Schema/Association[1]");
    EndTagPair pair = new EndTagPair("CustomerOrders", reader);
    assertEquals("/Schema/Association[1]", reader.getPath());
    AssociationEnd2 customer = pair.findChild("customer");
    assertEquals("Customer", customer.getType());
    assertEquals(1, customer.getMultiplicity());
    assertEquals(1, customer.getOnDelete());
    assertEquals(2, pair.findChild("Orders").getMultiplicity());
    assertEquals(0, pair.findChild("Orders").getOnDelete());
    assertEquals(null, pair.findChild("Invoices"));
  }
}
