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

import SelteVia.SourceAdapter;
import stubs.bigquery.BigQueryStandIn;

/** The JDBC driver against the BigQuery stand-in of stubs/bigquery. */
class DriverTest {
  static String settings;

  @BeforeAll
  static void start() throws Exception {
    int port = BigQueryStandIn.start(0);
    BigQueryStandIn.seed("{\"p1\": {\"d1\": {\"people\": {\"schema\": \"id:INTEGER:REQUIRED, name:STRING, score:FLOAT, born:TIMESTAMP, active:BOOLEAN\","
        + " \"rows\": [{\"id\": 1, \"name\": \"Ann\", \"score\": 1.5, \"born\": \"1990-02-03 04:05:06\", \"active\": true}, {\"id\": 2, \"name\": \"Bob\", \"score\": 2.5, \"born\": \"1985-12-31 23:59:59\", \"active\": false}]},"
        + " \"pets\": {\"schema\": \"owner:INTEGER, pet:STRING\", \"rows\": [{\"owner\": 1, \"pet\": \"cat\"}]}}}}");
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

  /** A connection made as the driver makes one, without opening its session. */
  static GoogleBigQueryConnection unopened() throws Exception {
    SourceAdapter base = new SourceAdapter("JDBC Provider");
    for (String pair : settings.split(";"))
      base.setProperty(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
    return new GoogleBigQueryConnection(base);
  }

  @Test
  void statementsAreRefusedAfterTheBetaExpiry() throws Exception {
    GoogleBigQueryConnection connection = unopened();
    for (org.junit.jupiter.api.function.Executable call : new org.junit.jupiter.api.function.Executable[] {
        connection::createStatement, () -> connection.prepareStatement("SELECT 1"), () -> connection.prepareCall("GetJob")}) {
      SQLException e = assertThrows(SQLException.class, call);
      assertEquals("The beta version of GoogleBigQuery Data Provider 2016 used by this application has expired.\nPlease visit www.vendor.example for an updated version.", e.getMessage());
    }
  }

  @Test
  void metadataListsTablesAndColumns() throws Exception {
    GoogleBigQueryConnection connection = unopened();
    ResultSet tables = connection.getMetaData().getTables(null, null, "%", null);
    StringBuilder names = new StringBuilder();
    while (tables.next())
      names.append(tables.getString("TABLE_NAME")).append(' ');
    assertEquals("people pets ", names.toString());
    ResultSet columns = connection.getMetaData().getColumns(null, null, "people", null);
    StringBuilder described = new StringBuilder();
    while (columns.next())
      described.append(columns.getString("COLUMN_NAME")).append(':').append(columns.getInt("DATA_TYPE")).append(':').append(columns.getString("TYPE_NAME")).append(' ');
    assertEquals("id:-5:long name:12:string score:8:double born:93:datetime active:16:boolean ", described.toString());
  }

  @Test
  void readonlyConnectionRefusesAChange() throws Exception {
    GoogleBigQueryConnection connection = unopened();
    connection.getDataConnection().setProperty("Readonly", "true");
    java.sql.Statement statement = connection.createClassFactory().createStatement(connection);
    SQLException e = assertThrows(SQLException.class, () -> statement.executeUpdate("INSERT INTO people (id, name) VALUES (3, 'Cy')"));
    assertTrue(e.getMessage().contains("read-only"), e.getMessage());
  }

  @Test
  void closedConnectionRefusesWork() throws Exception {
    GoogleBigQueryConnection connection = unopened();
    connection.close();
    assertTrue(connection.isClosed());
    assertEquals("The connection is closed.", assertThrows(SQLException.class, connection::getMetaData).getMessage());
    assertEquals("The connection is closed.", assertThrows(SQLException.class, () -> connection.createClassFactory().createStatement(connection)).getMessage());
  }

  @Test
  void metadataListsProceduresAndTheirParameters() throws Exception {
    GoogleBigQueryConnection connection = unopened();
    ResultSet procedures = connection.getMetaData().getProcedures(null, null, "%");
    StringBuilder names = new StringBuilder();
    while (procedures.next())
      names.append(procedures.getString("PROCEDURE_NAME")).append(' ');
    assertEquals("DeleteTable GetJob GetOAuthAccessToken GetOAuthAuthorizationURL InsertJob RefreshOAuthAccessToken ", names.toString());
    ResultSet parameters = connection.getMetaData().getProcedureColumns(null, null, "GetJob", "%");
    StringBuilder described = new StringBuilder();
    while (parameters.next() && described.length() < 40)
      described.append(parameters.getString("COLUMN_NAME")).append(':').append(parameters.getInt("COLUMN_TYPE")).append(' ');
    assertEquals("JobId:1 JobId:4 Configuration_query_query:4 ", described.toString());
  }
}
