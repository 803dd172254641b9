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
        "ProjectId", "bq1", "DatasetId", "d1", "OAuthClientId", "client1"};
  }

  @AfterEach
  void pages() {
    BigQueryStandIn.setPageSize(1000);
  }

  /** Runs a script with the connection settings as inputs and returns its rows. */
  static String run(String script) throws SqlException {
    ProjectFile file = new ProjectFile("test.rsb", null);
    file.parseWith("test", "test.rsb", script, null, null);
    RenderContext context = new RenderContext();
    for (int i = 0; i < settings.length; i += 2)
      context.getCurrentItem().setAttribute(settings[i], settings[i + 1]);
    file.execute(context);
    StringBuffer text = new StringBuffer();
    Vector rows = context.getResultRows();
    for (int i = 0; i < rows.size(); i++)
      text.append(i > 0 ? " | " : "").append(rows.elementAt(i));
    return text.toString();
  }

  static String call(String op, String inputs) throws SqlException {
    return run(inputs + "<rsb:call op='" + op + "'><rsb:push/></rsb:call>");
  }

  static String set(String name, String value) {
    return "<rsb:set attr='" + name + "' value='" + value + "'/>";
  }

  @Test
  void listsProjectsDatasetsTablesAndColumns() throws SqlException {
    assertTrue(call("googlebigqueryProjectsList", "").contains("projectReference_projectId=[bq1]"));
    assertTrue(call("googlebigqueryDatasetsList", "").contains("datasetReference_datasetId=[d1]"));
    BigQueryStandIn.setPageSize(1);
    assertTrue(call("googlebigqueryTablesList", "").contains("List_NextPageToken=[1]"));
    String tables = run(RsbUtils.loadScript("sys_tables.rsd"));
    assertEquals("Id=[bq1:d1.people] TableName=[people] SchemaName=[d1] CatalogName=[bq1] Type=[TABLE]"
        + " | Id=[bq1:d1.pets] TableName=[pets] SchemaName=[d1] CatalogName=[bq1] Type=[TABLE]", tables);
    String columns = run(set("TableName", "people") + RsbUtils.loadScript("sys_tablecolumns.rsd"));
    assertTrue(columns.contains("ColumnName=[address.city.name]") && columns.contains("ColumnName=[address.street]"), columns);
    assertTrue(columns.startsWith("ColumnName=[id] TableName=[people] IsKey=[false] other:dataType=[INTEGER]"), columns);
  }

  @Test
  void queryRowsFollowPageTokens() throws SqlException {
    String first = call("googlebigqueryJobsQuery", set("Query", "SELECT id, name, tags FROM people ORDER BY id") + set("MaxResults", "2"));
    assertTrue(first.startsWith("ColumnName=[id] IsKey=[false] SystemDataType=[long] Required=[true]"), first);
    String next = first.replaceAll("(?s).*rows@next=\\[([^\\]]*)\\].*", "$1");
    assertTrue(first.contains("name=[Ann] id=[1] tags=[[ {\"v\": \"a\"},{\"v\": \"b\"} ]]") && first.contains("name=[Bob]"), first);
    String[] jobAndToken = next.split("\\|");
    String second = call("googlebigqueryJobsGetQueryResults", set("JobId", jobAndToken[0]) + set("pageToken", jobAndToken[1]));
    assertEquals("rows@next=[] name=[Cy] id=[3]", second);
  }

  @Test
  void destinationTableJobIsPolledReadAndGetsItsExpiry() throws SqlException {
    String job = call("googlebigqueryJobsInsert", set("Query", "SELECT id FROM people") + set("JobId", "job1")
        + set("DestinationTable", "d1.tmp1") + set("WriteDisposition", "WRITE_TRUNCATE"));
    assertTrue(job.contains("jobReference_jobId=[job1]") && job.contains("configuration_query_allowLargeResults=[true]"), job);
    assertTrue(call("googlebigqueryJobsGet", set("JobId", "job1")).contains("status_state=[DONE]"));
    assertTrue(call("googlebigqueryTablesUpdate", set("DestinationTable", "d1.tmp1") + set("expirationTime", "4102444800000"))
        .contains("expirationTime=[4102444800000]"));
    assertTrue(call("googlebigqueryJobsGetQueryResults", set("JobId", "job1")).endsWith("rows@next=[] id=[3]"));
    assertEquals("Success=[true]", call("googlebigqueryTablesDelete", set("TableId", "bq1:d1.tmp1")));
    SqlException e = assertThrows(SqlException.class, () -> call("googlebigqueryTablesGet", set("TableId", "tmp1")));
    assertTrue(e.getMessage().contains("404:Not found: Table bq1:d1.tmp1"), e.getMessage());
  }

  @Test
  void insertAllReportsErrorsPerRow() throws SqlException {
    String rows = call("googlebigqueryTableDataInsertAll", set("TableId", "pets")
        + set("RowKey#", "id") + set("RowValue#", "7") + set("RowNumber#", "0") + set("RowKey#", "kind") + set("RowValue#", "cat") + set("RowNumber#", "0")
        + set("RowKey#", "id") + set("RowValue#", "x") + set("RowNumber#", "1"));
    assertTrue(rows.contains("index=[1] reason=[invalid] location=[id]") && rows.contains("index=[0] reason=[stopped]"), rows);
    assertEquals("", call("googlebigqueryTableDataInsertAll", set("TableId", "pets") + set("RowKey#", "id") + set("RowValue#", "8") + set("RowNumber#", "0")));
  }

  @Test
  void oauthUrlTokenFromCodeAndRefreshedToken() throws SqlException {
    String url = call("googleauthGetUserAuthorizationURL", set("access_type", "OFFLINE"));
    assertTrue(url.startsWith("url=[https://accounts.google.com/o/oauth2/auth?client_id=client1&") && url.contains("&access_type=offline"), url);
    String token = call("googleauthGetOAuthAccessToken", set("grant_type", "CODE") + set("code", "code-1"));
    assertTrue(token.matches("authtoken=\\[ya29\\.\\w+\\] refresh_token=\\[1/\\w+\\] expires_in=\\[3600\\]"), token);
    String refresh = token.replaceAll(".*refresh_token=\\[([^\\]]*)\\].*", "$1");
    String refreshed = call("googleauthGetOAuthAccessToken", set("grant_type", "REFRESH") + set("refreshToken", refresh));
    assertTrue(refreshed.matches("authtoken=\\[ya29\\.\\w+\\] expires_in=\\[3600\\]"), refreshed);
    SqlException e = assertThrows(SqlException.class, () -> call("googleauthGetOAuthAccessToken", set("grant_type", "CODE") + set("code", "code-1")));
    assertTrue(e.getMessage().contains("invalid_grant: Code was already redeemed."), e.getMessage());
  }

  @Test
  void apiErrorsCarryGooglesMessage() {
    SqlException e = assertThrows(SqlException.class, () -> call("googlebigqueryJobsQuery", set("Query", "SELECT id FROM nope")));
    assertTrue(e.getMessage().contains("404:Not found: Table bq1:d1.nope"), e.getMessage());
    e = assertThrows(SqlException.class, () -> call("googlebigqueryTablesList", set("OAuthAccessToken", "bad")));
    assertTrue(e.getMessage().contains("401:Invalid Credentials"), e.getMessage());
  }

  @Test
  void serverCertificateIsCheckedUnlessSslServerCertNamesIt() {
    String[] kept = settings;
    settings = new String[] {"ProxyAutoDetect", "false", "ProxyServer", "localhost", "ProxyPort", kept[5], "OAuthAccessToken", BigQueryStandIn.TOKEN, "ProjectId", "bq1"};
    try {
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
