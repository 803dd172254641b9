package SelteVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.bigquery.BigQueryStandIn;

/**
 * The BigQuery operations run by scripts on the script engine against the BigQuery stand-in,
 * reached through the driver's proxy and SSLServerCert settings.
 */
class BigQueryOperationsTest {
  static String[] settings;

  @BeforeAll
  static void start() throws Exception {
    int port = BigQueryStandIn.start(0);
    BigQueryStandIn.seed("{\"bq1\": {\"d1\": {"
        + "\"people\": {\"schema\": \"id:INTEGER:REQUIRED, name:STRING, address:RECORD(street:STRING, city:RECORD(name:STRING)), tags:STRING:REPEATED\","
        + " \"rows\": [{\"id\": 1, \"name\": \"Ann\", \"tags\": [\"a\", \"b\"]}, {\"id\": 2, \"name\": \"Bob\"}, {\"id\": 3, \"name\": \"Cy\"}]},"
        + "\"pets\": {\"schema\": \"id:INTEGER, kind:STRING\"}}}}");
    settings = new String[] {"ProxyAutoDetect", "false", "ProxyServer", "localhost", "ProxyPort", "" + port,
        "SSLServerCert", BigQueryStandIn.certificate().toString(), "OAuthAccessToken", BigQueryStandIn.TOKEN,
        "ProjectId", "bq1", "DatasetId", "d1", "OAuthClientId", "client1", "PollingInterval", "1", "TempTableDataset", "tmpds",
        "TempTableExpirationTime", "600"};
  }

  @AfterEach
  void pages() {
    BigQueryStandIn.setPageSize(1000);
  }

  /**
   * Runs a script as the driver's engine does: the connection (its settings) and the parsed
   * statement as the run's objects, the settings and the GET method as inputs. Returns its rows.
   */
  static String run(String script, String sql) throws SqlException {
    ProjectFile file = new ProjectFile("test.rsb", null);
    file.parseWith("test", "test.rsb", script, null, null);
    RenderContext context = new RenderContext();
    SourceAdapter connection = new SourceAdapter("JDBC Provider");
    for (int i = 0; i < settings.length; i += 2) {
      connection.setProperty(settings[i], settings[i + 1]);
      context.getCurrentItem().setAttribute(settings[i], settings[i + 1]);
    }
    context.getCurrentItem().setAttribute("data:httpmethod", "get");
    context.setService("connection", connection);
    if (sql != null)
      context.setService("query", QueryHandle.parse(sql));
    file.execute(context);
    StringBuffer text = new StringBuffer();
    Vector rows = context.getResultRows();
    for (int i = 0; i < rows.size(); i++)
      text.append(i > 0 ? " | " : "").append(rows.elementAt(i));
    return text.toString();
  }

  static String script(String name, String inputs) throws SqlException {
    return run(inputs + RsbUtils.loadScript(name), null);
  }

  static String call(String op, String inputs) throws SqlException {
    return run(inputs + "<rsb:call op='" + op + "'><rsb:push/></rsb:call>", null);
  }

  static String set(String name, String value) {
    return "<rsb:set attr='" + name + "' value='" + value + "'/>";
  }

  static String value(String rows, String name) {
    return rows.replaceAll("(?s).*?" + name + "=\\[([^\\]]*)\\].*", "$1");
  }

  @Test
  void listsProjectsDatasetsTablesAndColumns() throws SqlException {
    assertTrue(script("projects.rsd", "").contains("projectReference_projectId=[bq1]"));
    assertTrue(script("datasets.rsd", "").contains("datasetReference_datasetId=[d1]"));
    BigQueryStandIn.setPageSize(1);
    assertTrue(call("googlebigqueryTablesList", "").contains("List_NextPageToken=[1]"));
    assertEquals("Id=[bq1:d1.people] TableName=[people] SchemaName=[d1] CatalogName=[bq1] Type=[TABLE]"
        + " | Id=[bq1:d1.pets] TableName=[pets] SchemaName=[d1] CatalogName=[bq1] Type=[TABLE]", script("sys_tables.rsd", ""));
    String columns = script("sys_tablecolumns.rsd", set("TableName", "people"));
    assertTrue(columns.contains("ColumnName=[address.city.name]") && columns.contains("ColumnName=[address.street]"), columns);
    assertTrue(columns.startsWith("ColumnName=[id] TableName=[people] IsKey=[false] other:dataType=[INTEGER]"), columns);
  }

  @Test
  void queryRowsFollowPageTokens() throws SqlException {
    BigQueryStandIn.setPageSize(2);
    String sql = "SELECT id, name, tags FROM people WHERE id > 0";
    String first = run(set("Table", "people") + RsbUtils.loadScript("sys_data.rsd"), sql);
    assertTrue(first.startsWith("ColumnName=[id] TableName=[people] IsKey=[false] SystemDataType=[long] Required=[true]"), first);
    assertTrue(first.contains("name=[Ann] id=[1] tags=[[ {\"v\": \"a\"},{\"v\": \"b\"} ]]") && first.contains("name=[Bob]"), first);
    String second = run(set("Table", "people") + set("rows@next", value(first, "rows@next")) + RsbUtils.loadScript("sys_data.rsd"), sql);
    assertEquals("rows@next=[] name=[Cy] id=[3]", second);
  }

  @Test
  void selectStarKeepsEveryColumnWithRecordAndRepeatedValuesAsJson() throws SqlException {
    BigQueryStandIn.seed("{\"bq1\": {\"d2\": {\"homes\": {\"schema\": \"id:INTEGER, address:RECORD(city:STRING), tags:STRING:REPEATED, name:STRING\","
        + " \"rows\": [{\"id\": 1, \"address\": {\"city\": \"Oslo\"}, \"tags\": [\"a\"], \"name\": \"Ann\"}]}}}}");
    settings[13] = "d2";
    try {
      String rows = run(set("Table", "homes") + RsbUtils.loadScript("sys_data.rsd"), "SELECT * FROM homes");
      assertTrue(rows.contains("id=[1]") && rows.contains("address=[[ {\"v\": \"Oslo\"} ]]")
          && rows.contains("tags=[[ {\"v\": \"a\"} ]]") && rows.contains("name=[Ann]") && !rows.contains("city"), rows);
    } finally {
      settings[13] = "d1";
    }
  }

  @Test
  void largeResultsGoThroughAPolledJobIntoAnExpiringTable() throws SqlException {
    BigQueryStandIn.setMaxResponseRows(1);
    try {
      String rows = run(set("Table", "people") + RsbUtils.loadScript("sys_data.rsd"), "SELECT id FROM people WHERE id < 3");
      assertTrue(rows.endsWith("rows@next=[] id=[1] | rows@next=[] id=[2]"), rows);
      String table = value(rows, "TableName").replace("tmpds.", "");
      assertTrue(script("datasets.rsd", "").contains("datasetReference_datasetId=[tmpds]"));
      String created = call("googlebigqueryTablesList", set("DatasetId", "tmpds"));
      assertTrue(created.contains("tableReference_tableId=[" + table + "]"), created);
      assertEquals(Long.parseLong(value(created, "creationTime")) / 1000 + 600, Long.parseLong(value(created, "expirationTime")) / 1000, 1);
    } finally {
      BigQueryStandIn.setMaxResponseRows(0);
    }
    String rows = run(set("Table", "people") + set("DestinationTable", "tmpds.kept") + RsbUtils.loadScript("sys_data.rsd"), "SELECT name FROM people WHERE id = 2");
    assertTrue(rows.endsWith("rows@next=[] name=[Bob]"), rows);
    assertEquals("name=[name] type=[STRING] mode=[NULLABLE] Table_Type=[TABLE]", call("googlebigqueryTablesGet", set("TableId", "tmpds.kept")));
  }

  @Test
  void largeResultsReuseTheDefaultTempDataset() throws SqlException {
    BigQueryStandIn.setMaxResponseRows(1);
    settings[19] = "";
    try {
      for (int i = 0; i < 2; i++)
        assertTrue(run(set("Table", "people") + RsbUtils.loadScript("sys_data.rsd"), "SELECT id FROM people WHERE id < 3").endsWith("id=[2]"));
    } finally {
      settings[19] = "tmpds";
      BigQueryStandIn.setMaxResponseRows(0);
    }
  }

  @Test
  void jobProceduresInsertGetAndDeleteTable() throws SqlException {
    String job = script("insertjob.rsb", set("Query", "SELECT id FROM people") + set("JobId", "job1")
        + set("DestinationTable", "d1.tmp1") + set("WriteDisposition", "WRITE_TRUNCATE"));
    assertTrue(job.contains("jobReference_jobId=[job1]") && job.contains("configuration_query_allowLargeResults=[true]"), job);
    assertTrue(script("getjob.rsb", set("JobId", "job1")).contains("status_state=[DONE]"));
    assertEquals("Success=[true]", script("deletetable.rsb", set("TableId", "bq1:d1.tmp1")));
    SqlException e = assertThrows(SqlException.class, () -> call("googlebigqueryTablesGet", set("TableId", "tmp1")));
    assertTrue(e.getMessage().contains("404:Not found: Table bq1:d1.tmp1"), e.getMessage());
  }

  @Test
  void jobInsertWithoutDestinationTableRunsTheQuery() throws SqlException {
    String job = call("googlebigqueryJobsInsert", set("Query", "SELECT id FROM people") + set("JobId", "job2"));
    assertTrue(job.contains("status_state=[DONE]") && !job.contains("errorResult") && !job.contains("destinationTable"), job);
  }

  @Test
  void datasetInsertAnswersTheNewDataset() throws SqlException {
    String rows = call("googlebigqueryDatasetsInsert", set("DatasetId", "made1") + set("TempTableExpirationTime", "600000"));
    assertTrue(rows.contains("id=[bq1:made1]") && rows.contains("datasetReference_datasetId=[made1]"), rows);
  }

  @Test
  void insertAllReportsErrorsPerRow() throws SqlException {
    String rows = call("googlebigqueryTableDataInsertAll", set("TableId", "pets")
        + set("RowKey#", "id") + set("RowValue#", "7") + set("RowNumber#", "0") + set("RowKey#", "kind") + set("RowValue#", "cat") + set("RowNumber#", "0")
        + set("RowKey#", "id") + set("RowValue#", "x") + set("RowNumber#", "1"));
    assertTrue(rows.contains("index=[1] reason=[invalid] location=[id]") && rows.contains("index=[0] reason=[stopped]"), rows);
    assertEquals("", call("googlebigqueryTableDataInsertAll", set("TableId", "pets") + set("RowKey#", "id") + set("RowValue#", "8") + set("RowNumber#", "0")));
    assertEquals("@isnonquery=[true] affectedrows=[1]", run(set("data:httpmethod", "post") + set("Table", "pets") + set("TableId", "pets")
        + RsbUtils.loadScript("sys_data.rsd"), "INSERT INTO pets (id, kind) VALUES (9, 'dog')"));
    assertTrue(call("googlebigqueryJobsQuery", set("Query", "SELECT kind FROM pets WHERE id = 9")).endsWith("kind=[dog]"));
  }

  @Test
  void oauthUrlTokenFromCodeAndRefreshedToken() throws SqlException {
    String url = script("getoauthauthorizationurl.rsb", set("CallbackURL", "http://localhost/cb") + set("AccessType", "offline"));
    assertTrue(url.startsWith("URL=[https://accounts.google.com/o/oauth2/auth?client_id=client1&redirect_uri=http%3A%2F%2Flocalhost%2Fcb&") && url.contains("&access_type=offline"), url);
    String token = script("getoauthaccesstoken.rsb", set("Verifier", "code-1"));
    assertTrue(token.matches(".*OAuthAccessToken=\\[ya29\\.\\w+\\] OAuthRefreshToken=\\[1/\\w+\\] ExpiresIn=\\[3600\\]"), token);
    String refreshed = script("refreshoauthaccesstoken.rsb", set("OAuthRefreshToken", value(token, "OAuthRefreshToken")));
    assertTrue(refreshed.matches(".*OAuthAccessToken=\\[ya29\\.\\w+\\] ExpiresIn=\\[3600\\]"), refreshed);
    SqlException e = assertThrows(SqlException.class, () -> script("getoauthaccesstoken.rsb", set("Verifier", "code-1")));
    assertTrue(e.getMessage().contains("invalid_grant: Code was already redeemed."), e.getMessage());
  }

  @Test
  void apiErrorsCarryGooglesMessage() {
    SqlException e = assertThrows(SqlException.class, () -> run(set("Table", "nope") + RsbUtils.loadScript("sys_data.rsd"), "SELECT id FROM nope WHERE id > 0"));
    assertTrue(e.getMessage().contains("404:Not found: Table bq1:d1.nope"), e.getMessage());
    e = assertThrows(SqlException.class, () -> script("projects.rsd", set("OAuthAccessToken", "bad")));
    assertTrue(e.getMessage().contains("401:Invalid Credentials"), e.getMessage());
  }

  @Test
  void testConnectionNeedsTokenProjectAndDataset() throws SqlException {
    assertEquals("", script("sys_connect.rsd", ""));
    String[] kept = settings;
    settings = java.util.Arrays.copyOf(kept, 12);
    try {
      SqlException e = assertThrows(SqlException.class, () -> script("sys_connect.rsd", ""));
      assertTrue(e.getMessage().contains("You must specify the DatasetId to connect to Google Big Query."), e.getMessage());
    } finally {
      settings = kept;
    }
  }

  @Test
  void firewallTunnelAndServerCertificateSettingsDecideTheConnection() throws SqlException {
    String[] kept = settings;
    settings = new String[] {"FirewallType", "TUNNEL", "FirewallServer", "localhost", "FirewallPort", kept[5],
        "SSLServerCert", kept[7], "OAuthAccessToken", BigQueryStandIn.TOKEN, "ProjectId", "bq1"};
    try {
      assertTrue(call("googlebigqueryProjectsList", "").contains("projectReference_projectId=[bq1]"));
      settings = new String[] {"ProxyAutoDetect", "false", "ProxyServer", "localhost", "ProxyPort", kept[5], "OAuthAccessToken", BigQueryStandIn.TOKEN, "ProjectId", "bq1"};
      SqlException e = assertThrows(SqlException.class, () -> call("googlebigqueryProjectsList", ""));
      assertTrue(e.getMessage().contains("PKIX"), e.getMessage());
    } finally {
      settings = kept;
    }
  }

  @Test
  void jsonArrivingInPiecesGivesTheSameRows() throws Exception {
    String json = "{\"rows\": [{\"f\": [{\"v\": \"caf\u00e9 \\\"x\\\"\"}, {\"v\": null}]}], \"pageToken\": \"t\", \"n\": 12}";
    JsonResultWriter whole = new JsonResultWriter(null);
    assertEquals("[{f_v=caf\u00e9 \"x\"}]", whole.rows(json, null, "/json/rows").toString());
    StringBuffer events = new StringBuffer();
    ChunkDecoder decoder = new ChunkDecoder();
    JsonResultWriter recorder = new JsonResultWriter(null) {
      public void onStartElement(String name) { events.append('<').append(name); }
      public void onText(String text) { events.append('=').append(text); }
      public void onEndElement(String name) { events.append('>'); }
    };
    JsonEventParser parser = new JsonEventParser(recorder, recorder);
    for (byte b : json.getBytes(StandardCharsets.UTF_8)) {
      decoder.append(new byte[] {b});
      parser.feed(decoder.readText());
    }
    assertEquals("<{<rows<[<{<f<[<{<v=\"caf\u00e9 \\\"x\\\"\">><{<v=null>>>>>>><pageToken=\"t\"><n=12>>", events.toString());
  }

  @Test
  void proxyCredentialsGoUserFirstIntoTheBasicHeader() {
    ProxySettings proxy = new ProxySettings();
    proxy.setUsername("user");
    assertEquals("", proxy.getAuthorization());
    proxy.setPassword("secret");
    assertEquals("Basic dXNlcjpzZWNyZXQ=", proxy.getAuthorization());
  }
}
