package cdata.jdbc.googlebigquery;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.bigquery.BigQueryStandIn;

/** The JDBC driver against the BigQuery stand-in of stubs/bigquery. */
class DriverTest {
  static String settings;

  @BeforeAll
  static void start() throws Exception {
    int port = BigQueryStandIn.start(0);
    BigQueryStandIn.seed("{\"p1\": {\"d1\": {\"people\": {\"schema\": \"id:INTEGER:REQUIRED, name:STRING, score:FLOAT, born:TIMESTAMP, active:BOOLEAN\","
        + " \"rows\": [{\"id\": 1, \"name\": \"Ann\", \"score\": 1.5, \"born\": \"1990-02-03 04:05:06\", \"active\": true}, {\"id\": 2, \"name\": \"Bob\", \"score\": 2.5, \"born\": \"1985-12-31 23:59:59\", \"active\": false}]},"
        + " \"pets\": {\"schema\": \"owner:INTEGER, pet:STRING\", \"rows\": [{\"owner\": 1, \"pet\": \"cat\"}]},"
        + " \"tags\": {\"schema\": \"tag:STRING\", \"rows\": [{\"tag\": \"a\"}, {\"tag\": \"b\"}]}}}}");
    settings = "ProjectId=p1;DatasetId=d1;OAuthAccessToken=" + BigQueryStandIn.TOKEN + ";ProxyAutoDetect=false;ProxyServer=localhost;ProxyPort="
        + port + ";SSLServerCert=" + BigQueryStandIn.certificate().toAbsolutePath();
    Class.forName("cdata.jdbc.googlebigquery.GoogleBigQueryDriver");
  }

  @AfterAll
  static void stop() throws Exception {
    BigQueryStandIn.stop();
  }

  @Test
  void propertyInfoListsTheUrlValues() throws Exception {
    Properties info = new Properties();
    info.setProperty("timeout", "30");
    DriverPropertyInfo[] properties = DriverManager.getDriver("jdbc:googlebigquery:").getPropertyInfo("jdbc:googlebigquery:ProjectId=p1;Dataset Id=d1", info);
    assertEquals(53, properties.length);
    assertEquals("p1", find(properties, "projectid"));
    assertEquals("d1", find(properties, "datasetid"));
    assertEquals("30", find(properties, "timeout"));
    assertEquals("100000", find(properties, "pagesize"));
  }

  static String find(DriverPropertyInfo[] properties, String name) {
    for (DriverPropertyInfo p : properties)
      if (p.name.equals(name))
        return p.value;
    return null;
  }

  @Test
  void statementsAreRefusedAfterTheBetaExpiry() throws Exception {
    Connection connection = connect("");
    for (org.junit.jupiter.api.function.Executable call : new org.junit.jupiter.api.function.Executable[] {
        connection::createStatement, () -> connection.prepareStatement("SELECT 1"), () -> connection.prepareCall("GetJob")}) {
      SQLException e = assertThrows(SQLException.class, call);
      assertEquals("The beta version of GoogleBigQuery Data Provider 2016 used by this application has expired.\nPlease visit www.vendor.example for an updated version.", e.getMessage());
    }
  }

  static Connection connect(String extra) throws SQLException {
    return DriverManager.getConnection("jdbc:googlebigquery:" + settings + extra);
  }

  @Test
  void metadataListsCatalogsSchemasTablesAndColumns() throws Exception {
    Connection connection = connect("");
    assertEquals("Acme;", rows(connection.getMetaData().getCatalogs()));
    assertEquals("GoogleBigQuery,Acme;", rows(connection.getMetaData().getSchemas()));
    ResultSet tables = connection.getMetaData().getTables(null, null, "%", new String[] {"TABLE"});
    StringBuilder names = new StringBuilder();
    while (tables.next())
      names.append(tables.getString("TABLE_NAME")).append(' ');
    assertEquals("people pets tags ", names.toString());
    ResultSet columns = connection.getMetaData().getColumns(null, null, "people", null);
    StringBuilder described = new StringBuilder();
    while (columns.next())
      described.append(columns.getString("COLUMN_NAME")).append(':').append(columns.getInt("DATA_TYPE")).append(':').append(columns.getString("TYPE_NAME")).append(' ');
    assertEquals("id:-5:long name:12:string score:8:double born:93:datetime active:16:boolean ", described.toString());
  }

  @Test
  void requiredColumnsAreReportedNotNullable() throws Exception {
    try (Connection c = connect("")) {
      ResultSet columns = c.getMetaData().getColumns(null, null, "people", "%");
      assertTrue(columns.next());
      assertEquals("id:NO:0", columns.getString("COLUMN_NAME") + ":" + columns.getString("IS_NULLABLE") + ":" + columns.getInt("NULLABLE"));
      assertTrue(columns.next());
      assertEquals("name:YES:1", columns.getString("COLUMN_NAME") + ":" + columns.getString("IS_NULLABLE") + ":" + columns.getInt("NULLABLE"));
      java.sql.ResultSetMetaData md = statement(c).executeQuery("SELECT id, name FROM people WHERE id = 1").getMetaData();
      assertEquals(java.sql.ResultSetMetaData.columnNoNulls, md.isNullable(1));
      assertEquals(java.sql.ResultSetMetaData.columnNullable, md.isNullable(2));
    }
  }

  @Test
  void tablesSettingLimitsTheTablesListed() throws Exception {
    try (Connection c = connect(";Tables=tags, People")) {
      ResultSet tables = c.getMetaData().getTables(null, null, "%", new String[] {"TABLE"});
      StringBuilder names = new StringBuilder();
      while (tables.next())
        names.append(tables.getString("TABLE_NAME")).append(' ');
      assertEquals("people tags ", names.toString());
    }
  }

  @Test
  void metadataAnswersWhatTheDriverRuns() throws Exception {
    try (Connection c = connect("")) {
      java.sql.DatabaseMetaData md = c.getMetaData();
      assertEquals("Examplesoft JDBC Driver for Google BigQuery 2016", md.getDriverName());
      assertTrue(md.supportsStoredProcedures() && md.supportsUnion() && md.supportsUnionAll() && md.supportsOuterJoins());
      assertEquals("a;b;Ann;", rows(statement(c).executeQuery("SELECT tag FROM tags UNION ALL SELECT name FROM people WHERE id = 1")));
    }
  }

  @Test
  void readonlyConnectionRefusesAChange() throws Exception {
    Connection connection = connect(";Readonly=true");
    java.sql.Statement statement = statement(connection);
    SQLException e = assertThrows(SQLException.class, () -> statement.executeUpdate("INSERT INTO people (id, name) VALUES (3, 'Cy')"));
    assertTrue(e.getMessage().contains("read-only"), e.getMessage());
  }

  @Test
  void closedConnectionRefusesWork() throws Exception {
    GoogleBigQueryConnection connection = (GoogleBigQueryConnection) connect("");
    connection.close();
    assertTrue(connection.isClosed());
    assertEquals("The connection is closed.", assertThrows(SQLException.class, connection::getMetaData).getMessage());
    assertEquals("The connection is closed.", assertThrows(SQLException.class, () -> connection.createClassFactory().createStatement(connection)).getMessage());
  }

  @Test
  void metadataListsProceduresAndTheirParameters() throws Exception {
    Connection connection = connect("");
    ResultSet procedures = connection.getMetaData().getProcedures(null, null, "%");
    StringBuilder names = new StringBuilder();
    while (procedures.next())
      names.append(procedures.getString("PROCEDURE_NAME")).append(' ');
    assertEquals("DeleteTable GetJob GetOAuthAccessToken GetOAuthAuthorizationURL InsertJob RefreshOAuthAccessToken ", names.toString());
    ResultSet getJob = connection.getMetaData().getProcedures(null, null, "GetJob");
    assertTrue(getJob.next());
    assertEquals("Inserts a Google BigQuery job, which can then be selected later to retrieve the query results.", getJob.getString("REMARKS"));
    ResultSet parameters = connection.getMetaData().getProcedureColumns(null, null, "GetJob", "%");
    StringBuilder described = new StringBuilder();
    for (int i = 0; i < 3 && parameters.next(); i++)
      described.append(parameters.getString("COLUMN_NAME")).append(':').append(parameters.getInt("COLUMN_TYPE")).append(':').append(parameters.getInt("ORDINAL_POSITION")).append(' ');
    assertEquals("JobId:1:1 JobId:4:2 Configuration_query_query:4:3 ", described.toString());
  }

  @Test
  void procedureCallsRefuseAnUnknownProcedureAndAMissingRequiredInput() throws Exception {
    try (Connection c = connect("")) {
      GoogleBigQueryConnection gc = (GoogleBigQueryConnection) c;
      SQLException unknown = assertThrows(SQLException.class, () -> gc.createClassFactory().createCallableStatement("EXEC NoSuchProcedure", gc).execute());
      assertTrue(unknown.getMessage().contains("NoSuchProcedure"), unknown.getMessage());
      SQLException missing = assertThrows(SQLException.class, () -> gc.createClassFactory().createCallableStatement("EXEC GetJob", gc).execute());
      assertTrue(missing.getMessage().contains("The input JobId of GetJob is required."), missing.getMessage());
    }
  }

  @Test
  void viewsAreListedWithTheirColumnsAndReadThroughTheirScripts() throws Exception {
    BigQueryStandIn.createDataset("p1", "d0");
    try (Connection c = connect("")) {
      ResultSet views = c.getMetaData().getTables(null, null, "%", new String[] {"VIEW"});
      StringBuilder names = new StringBuilder();
      while (views.next())
        names.append(views.getString("TABLE_NAME")).append(':').append(views.getString("TABLE_TYPE")).append(' ');
      assertEquals("Datasets:VIEW Projects:VIEW ", names.toString());
      ResultSet columns = c.getMetaData().getColumns(null, null, "Projects", null);
      StringBuilder described = new StringBuilder();
      while (columns.next())
        described.append(columns.getString("COLUMN_NAME")).append(' ');
      assertEquals("Id Kind FriendlyName NumericId ProjectReference_ProjectId ", described.toString());
      assertEquals("p1:d1,d1;p1:d0,d0;", rows(statement(c).executeQuery(
          "SELECT Id, DatasetReference_DatasetId FROM Datasets WHERE DatasetReference_DatasetId = 'd0' OR DatasetReference_DatasetId = 'd1' ORDER BY Id DESC")));
      assertEquals("p1;", rows(statement(c).executeQuery("SELECT ProjectReference_ProjectId FROM Projects WHERE Id = 'p1'")));
    }
  }

  @Test
  void viewSelectsAreEvaluatedLocallyOverEveryPage() throws Exception {
    for (String d : new String[] {"ledger", "audit", "payroll", "archive", "sales", "costs"})
      BigQueryStandIn.createDataset("v1", d);
    BigQueryStandIn.setPageSize(2);
    try (Connection c = connect(";ProjectId=v1;DatasetId=ledger")) {
      assertEquals("6;", rows(statement(c).executeQuery("SELECT COUNT(*) FROM Datasets")));
      assertTrue(BigQueryStandIn.lastRequest().contains("datasets?pageToken=4"), BigQueryStandIn.lastRequest());
      assertEquals("v1:ledger;", rows(statement(c).executeQuery("SELECT Id FROM Datasets WHERE UPPER(DatasetReference_DatasetId) = 'LEDGER'")));
      assertEquals("2;", rows(statement(c).executeQuery("SELECT COUNT(*) FROM Datasets WHERE Id LIKE '%s'")));
      assertEquals("v1:archive;v1:audit;", rows(statement(c).executeQuery("SELECT Id FROM Datasets ORDER BY Id LIMIT 2")));
      java.sql.Statement max = statement(c);
      max.setMaxRows(2);
      assertEquals("v1:sales;v1:payroll;", rows(max.executeQuery("SELECT Id FROM Datasets WHERE Id <> 'v1:ledger' ORDER BY Id DESC")));
      assertEquals("bigquery#dataset;", rows(statement(c).executeQuery("SELECT DISTINCT Kind FROM Datasets")));
      ResultSet computed = statement(c).executeQuery("SELECT Id AS dataset, 'x' AS tag, UPPER(DatasetReference_DatasetId) FROM Datasets WHERE Id = 'v1:audit'");
      assertEquals("dataset tag UPPER", computed.getMetaData().getColumnLabel(1) + " " + computed.getMetaData().getColumnLabel(2) + " " + computed.getMetaData().getColumnLabel(3));
      assertEquals("v1:audit,x,AUDIT;", rows(computed));
      assertThrows(SQLException.class, () -> statement(c).executeQuery("SELECT Id FROM Datasets ORDER BY Id LIMIT 2 OFFSET 1"));
    } finally {
      BigQueryStandIn.setPageSize(1000);
    }
  }

  @Test
  void connectsWithDriverManagerAndDataSource() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:googlebigquery:" + settings)) {
      assertFalse(c.isClosed());
      assertEquals("d1", c.getMetaData().getTables(null, null, "people", null).next() ? "d1" : "");
    }
    Properties info = new Properties();
    for (String pair : settings.split(";"))
      info.setProperty(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
    try (Connection c = DriverManager.getConnection("jdbc:cdata:googlebigquery:", info)) {
      assertFalse(c.isClosed());
    }
    try (Connection c = new GoogleBigQueryDataSource("cdata.jdbc.googlebigquery.GoogleBigQueryDriver", "jdbc:googlebigquery:" + settings).getConnection()) {
      assertFalse(c.isClosed());
    }
  }

  @Test
  void connectFailsWithTheDriversMessage() {
    for (String setting : new String[] {"OAuthAccessToken", "ProjectId", "DatasetId"}) {
      SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:googlebigquery:" + settings.replaceAll(setting + "=[^;]*;", "")));
      assertTrue(e.getMessage().contains("You must specify the " + setting + " to connect to Google Big Query."), e.getMessage());
    }
    SQLException e;
    e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:googlebigquery:" + settings.replace(BigQueryStandIn.TOKEN, "wrong-token")));
    assertTrue(e.getMessage().contains("401"), e.getMessage());
    e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:googlebigquery:" + settings.replaceAll("ProxyPort=\\d+", "ProxyPort=1")));
    assertTrue(e.getMessage().contains("refused"), e.getMessage());
  }

  /** A statement of a connection as its class factory makes it, behind the expiry check of createStatement. */
  static java.sql.Statement statement(Connection connection) throws SQLException {
    GoogleBigQueryConnection c = (GoogleBigQueryConnection) connection;
    return c.createClassFactory().createStatement(c);
  }

  static String rows(ResultSet rs) throws SQLException {
    StringBuilder text = new StringBuilder();
    while (rs.next()) {
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
        text.append(i > 1 ? "," : "").append(rs.getString(i));
      text.append(';');
    }
    return text.toString();
  }

  @Test
  void queryReadsEveryColumnType() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:googlebigquery:" + settings)) {
      ResultSet rs = statement(c).executeQuery("SELECT * FROM people WHERE id = 1");
      java.sql.ResultSetMetaData md = rs.getMetaData();
      assertEquals("id:-5 name:12 score:8 born:93 active:16 ", md.getColumnLabel(1) + ":" + md.getColumnType(1) + " " + md.getColumnLabel(2) + ":" + md.getColumnType(2)
          + " " + md.getColumnLabel(3) + ":" + md.getColumnType(3) + " " + md.getColumnLabel(4) + ":" + md.getColumnType(4) + " " + md.getColumnLabel(5) + ":" + md.getColumnType(5) + " ");
      assertTrue(rs.next());
      assertEquals(1, rs.getInt("id"));
      assertEquals(1L, rs.getLong(1));
      assertEquals("Ann", rs.getString("name"));
      assertEquals(1.5, rs.getDouble("score"));
      assertEquals(java.time.Instant.parse("1990-02-03T04:05:06Z"), rs.getTimestamp("born").toInstant());
      assertTrue(rs.getBoolean("active"));
      assertEquals(Long.valueOf(1), rs.getObject("id"));
      assertEquals(1.5f, rs.getFloat("score"));
      assertEquals(0, new java.math.BigDecimal("1.5").compareTo(rs.getBigDecimal("score")));
      assertEquals(java.time.Instant.parse("1990-02-03T04:05:06Z").toEpochMilli(), rs.getDate("born").getTime());
      assertEquals("1990-02-03 04:05:06", rs.getString("born"));
      assertFalse(rs.wasNull());
      assertFalse(rs.next());
    }
  }

  @Test
  void resultSetAppliesTheAskedScaleAndIsClosedAfterClose() throws Exception {
    try (Connection c = connect("")) {
      ResultSet rs = statement(c).executeQuery("SELECT score FROM people WHERE id = 1");
      assertTrue(rs.next());
      assertEquals(new java.math.BigDecimal("2"), rs.getBigDecimal(1, 0));
      rs.close();
      assertTrue(rs.isClosed());
    }
  }

  static final String NOTES = "{\"p1\": {\"inbox\": {\"notes\": {\"schema\": \"id:INTEGER:REQUIRED, note:STRING, at:TIMESTAMP\"}}}}";

  @Test
  void queryGivesStringsAsStored() throws Exception {
    BigQueryStandIn.seed(NOTES);
    BigQueryStandIn.insertRows("p1", "inbox", "notes", "[{\"id\": 1, \"note\": \"we say \\\"olé\\\" \\\\ a\\nb\"}]");
    try (Connection c = connect(";DatasetId=inbox")) {
      assertEquals("we say \"olé\" \\ a\nb;", rows(statement(c).executeQuery("SELECT note FROM notes WHERE id = 1")));
    }
  }

  @Test
  void queriesFilterSortGroupJoinLimitAndCallFunctions() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:googlebigquery:" + settings)) {
      java.sql.Statement s = statement(c);
      assertEquals("Bob,2.5;", rows(s.executeQuery("SELECT name, score FROM people WHERE score > 2")));
      assertEquals("Bob;Ann;", rows(s.executeQuery("SELECT name FROM people ORDER BY name DESC")));
      assertEquals("false,1,2.5;true,1,1.5;", rows(s.executeQuery("SELECT active, COUNT(*) AS n, SUM(score) AS total FROM people GROUP BY active ORDER BY active")));
      assertEquals("Ann,cat;", rows(s.executeQuery("SELECT p.name, t.pet FROM people p JOIN pets t ON p.id = t.owner")));
      assertEquals("Ann;", rows(s.executeQuery("SELECT name FROM people ORDER BY id LIMIT 1")));
      assertEquals("BOB;", rows(s.executeQuery("SELECT UPPER(name) AS u FROM people WHERE id = 2")));
      assertEquals("a;b;", rows(s.executeQuery("SELECT tag FROM tags")));
    }
  }

  @Test
  void queryReadsPastOnePage() throws Exception {
    try (Connection c = connect(";PageSize=1")) {
      assertEquals("1;2;", rows(statement(c).executeQuery("SELECT id FROM people ORDER BY id")));
      assertTrue(BigQueryStandIn.lastRequest().contains("?pageToken=1&maxResults=1"), BigQueryStandIn.lastRequest());
    }
  }

  @Test
  void preparedStatementsTakeParametersAndInsertsReachTheStandIn() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:googlebigquery:" + settings)) {
      GoogleBigQueryConnection gc = (GoogleBigQueryConnection) c;
      java.sql.PreparedStatement select = gc.createClassFactory().createPreparedStatement("SELECT name FROM people WHERE id = ?", gc);
      select.setInt(1, 2);
      assertEquals("Bob;", rows(select.executeQuery()));
      java.sql.PreparedStatement insert = gc.createClassFactory().createPreparedStatement("INSERT INTO pets (owner, pet) VALUES (?, ?)", gc);
      insert.setInt(1, 2);
      insert.setString(2, "dog");
      assertEquals(1, insert.executeUpdate());
      assertEquals("2,dog;", rows(statement(c).executeQuery("SELECT owner, pet FROM pets WHERE owner = 2")));
    }
  }

  @Test
  void insertStoresNullValues() throws Exception {
    BigQueryStandIn.seed(NOTES);
    try (Connection c = connect(";DatasetId=inbox")) {
      GoogleBigQueryConnection gc = (GoogleBigQueryConnection) c;
      assertEquals(1, statement(c).executeUpdate("INSERT INTO notes (id, note) VALUES (2, NULL)"));
      java.sql.PreparedStatement insert = gc.createClassFactory().createPreparedStatement("INSERT INTO notes (id, note, at) VALUES (?, ?, ?)", gc);
      insert.setInt(1, 3);
      insert.setNull(2, java.sql.Types.VARCHAR);
      insert.setNull(3, java.sql.Types.TIMESTAMP);
      assertEquals(1, insert.executeUpdate());
      assertEquals("2,null,null;3,null,null;", rows(statement(c).executeQuery("SELECT id, note, at FROM notes WHERE id > 1 ORDER BY id")));
    }
  }

  @Test
  void preparedStatementsWriteTheContentOfBytesStreamsAndBlobs() throws Exception {
    BigQueryStandIn.seed("{\"p1\": {\"files\": {\"docs\": {\"schema\": \"id:INTEGER, body:STRING\"}}}}");
    try (Connection c = connect(";DatasetId=files")) {
      GoogleBigQueryConnection gc = (GoogleBigQueryConnection) c;
      java.sql.PreparedStatement insert = gc.createClassFactory().createPreparedStatement("INSERT INTO docs (id, body) VALUES (?, ?)", gc);
      insert.setInt(1, 1);
      insert.setCharacterStream(2, new java.io.StringReader("it's read"));
      insert.executeUpdate();
      insert.setInt(1, 2);
      insert.setBytes(2, "hi".getBytes("UTF-8"));
      insert.executeUpdate();
      insert.setInt(1, 3);
      insert.setBinaryStream(2, new java.io.ByteArrayInputStream("hi".getBytes("UTF-8")));
      insert.executeUpdate();
      insert.setInt(1, 4);
      insert.setBlob(2, new javax.sql.rowset.serial.SerialBlob("hi".getBytes("UTF-8")));
      insert.executeUpdate();
      assertEquals("it's read;aGk=;aGk=;aGk=;", rows(statement(c).executeQuery("SELECT body FROM docs ORDER BY id")));
    }
  }

  @Test
  void preparedDateIsTheLocalDayAndTimestampKeepsItsFraction() throws Exception {
    BigQueryStandIn.seed("{\"p1\": {\"diary\": {\"days\": {\"schema\": \"id:INTEGER, at:TIMESTAMP\"}}}}");
    java.util.TimeZone zone = java.util.TimeZone.getDefault();
    java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Berlin"));
    try (Connection c = connect(";DatasetId=diary")) {
      GoogleBigQueryConnection gc = (GoogleBigQueryConnection) c;
      java.sql.PreparedStatement insert = gc.createClassFactory().createPreparedStatement("INSERT INTO days (id, at) VALUES (?, ?)", gc);
      insert.setInt(1, 1);
      insert.setDate(2, java.sql.Date.valueOf("2016-03-07"));
      insert.executeUpdate();
      insert.setInt(1, 2);
      insert.setTimestamp(2, java.sql.Timestamp.valueOf("2016-03-07 10:11:18.250"));
      insert.executeUpdate();
      ResultSet rs = statement(c).executeQuery("SELECT at FROM days ORDER BY id");
      assertTrue(rs.next());
      assertEquals("2016-03-07 00:00:00", rs.getString(1));
      assertTrue(rs.next());
      assertEquals(java.sql.Timestamp.valueOf("2016-03-07 10:11:18.250"), rs.getTimestamp(1));
    } finally {
      java.util.TimeZone.setDefault(zone);
    }
  }

  @Test
  void insertOfARejectedRowFailsWithGooglesMessage() throws Exception {
    BigQueryStandIn.seed(NOTES);
    try (Connection c = connect(";DatasetId=inbox")) {
      assertEquals("Missing required field: id.", assertThrows(SQLException.class, () -> statement(c).executeUpdate("INSERT INTO notes (note) VALUES ('lost')")).getMessage());
      assertEquals("0;", rows(statement(c).executeQuery("SELECT COUNT(*) AS n FROM notes WHERE note = 'lost'")));
    }
  }

  @Test
  void updateAndDeleteGiveTheDriversAnswer() throws Exception {
    try (Connection c = connect("")) {
      assertEquals("The operation 'Merge' is not supported for Google BigQuery.",
          assertThrows(SQLException.class, () -> statement(c).executeUpdate("UPDATE pets SET pet = 'cow' WHERE owner = 1")).getMessage());
      assertEquals("The operation 'Delete' is not supported for Google BigQuery.",
          assertThrows(SQLException.class, () -> statement(c).executeUpdate("DELETE FROM pets WHERE owner = 1")).getMessage());
    }
  }

  @Test
  void passthroughSendsTheQueryTextAsWritten() throws Exception {
    try (Connection c = connect(";QueryPassthrough=true")) {
      assertEquals("Ann;", rows(statement(c).executeQuery("SELECT name FROM people WHERE id = 1")));
      assertEquals("Ann;", rows(statement(c).executeQuery("SELECT * EXCEPT (id, score, born, active) FROM people WHERE id = 1")));
    }
    try (Connection c = connect("")) {
      assertTrue(assertThrows(SQLException.class, () -> statement(c).executeQuery("SELECT * EXCEPT (id) FROM people")).getMessage().contains("Syntax error"));
    }
  }

  @Test
  void logfileReceivesTheConnectionsLogUpToItsVerbosity(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
    java.nio.file.Path log = dir.resolve("driver.log");
    try (Connection c = connect(";Logfile=" + log + ";Verbosity=3")) {
      c.getMetaData().getTables(null, null, "people", null);
    }
    String text = new String(java.nio.file.Files.readAllBytes(log), "UTF-8");
    assertTrue(text.contains("Opened GoogleBigQuery connection. Version: [5998]."), text);
    assertTrue(text.contains("Executing script [sys_tables.rsd]"), text);
    assertTrue(text.contains("Closed GoogleBigQuery connection."), text);
    assertFalse(text.contains("stand-in-token"), text);
    java.nio.file.Path small = dir.resolve("small.log");
    try (Connection c = connect(";Logfile=" + small + ";Verbosity=3;MaxLogFileSize=500")) {
      c.getMetaData().getTables(null, null, "people", null);
    }
    try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.list(dir)) {
      assertTrue(files.filter(f -> f.getFileName().toString().startsWith("small.log.")).count() > 0);
    }
  }

  @Test
  void callableStatementsRunTheProcedures() throws Exception {
    try (Connection c = connect("")) {
      GoogleBigQueryConnection gc = (GoogleBigQueryConnection) c;
      java.sql.CallableStatement insertJob = gc.createClassFactory().createCallableStatement("EXEC InsertJob Query = ?, DestinationTable = 'd1.tagcopy'", gc);
      insertJob.setString(1, "SELECT tag FROM tags");
      ResultSet job = insertJob.executeQuery();
      assertTrue(job.next());
      String jobId = job.getString("jobReference_jobId");
      assertEquals("DONE", job.getString("status_state"));
      assertEquals("WRITE_TRUNCATE", job.getString("configuration_query_writeDisposition"));
      java.sql.CallableStatement getJob = gc.createClassFactory().createCallableStatement("{call GetJob(?)}", gc);
      getJob.setString(1, jobId);
      assertEquals(9, getJob.getParameterMetaData().getParameterCount());
      assertEquals(java.sql.ParameterMetaData.parameterModeIn, getJob.getParameterMetaData().getParameterMode(1));
      assertEquals(java.sql.ParameterMetaData.parameterModeOut, getJob.getParameterMetaData().getParameterMode(2));
      assertTrue(getJob.execute());
      assertEquals("SELECT tag FROM tags", getJob.getString("configuration_query_query"));
      assertEquals("a;b;", rows(statement(c).executeQuery("SELECT tag FROM tagcopy ORDER BY tag")));
      assertEquals("true;", rows(gc.createClassFactory().createCallableStatement("EXEC DeleteTable TableId = 'tagcopy'", gc).executeQuery()));
      SQLException e = assertThrows(SQLException.class, () -> statement(c).executeQuery("SELECT tag FROM tagcopy"));
      assertTrue(e.getMessage().contains("404"), e.getMessage());
      ResultSet url = gc.createClassFactory().createCallableStatement("EXEC GetOAuthAuthorizationURL CallbackURL = 'http://localhost:33333', Scope = 'https://www.googleapis.com/auth/bigquery'", gc).executeQuery();
      assertTrue(url.next());
      assertTrue(url.getString("URL").contains("redirect_uri=http"), url.getString("URL"));
    }
  }
}
