package cdata.jdbc.googlebigquery;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.bigquery.BigQueryStandIn;

/** The JDBC driver against the BigQuery stand-in of stubs/bigquery. */
class DriverTest {
  static String url;

  @BeforeAll
  static void start() throws Exception {
    int port = BigQueryStandIn.start(0);
    BigQueryStandIn.seed("{\"p1\": {\"d1\": {\"people\": {\"schema\": \"id:INTEGER:REQUIRED, name:STRING, score:FLOAT, born:DATE\","
        + " \"rows\": [{\"id\": 1, \"name\": \"Ann\", \"score\": 1.5, \"born\": \"1990-02-03\"}, {\"id\": 2, \"name\": \"Bob\", \"score\": 2.5, \"born\": \"1985-12-31\"}]}}}}");
    url = "jdbc:googlebigquery:ProjectId=p1;DatasetId=d1;OAuthAccessToken=" + BigQueryStandIn.TOKEN
        + ";ProxyAutoDetect=false;ProxyServer=localhost;ProxyPort=" + port + ";SSLServerCert=" + BigQueryStandIn.certificate().toAbsolutePath();
    Class.forName("cdata.jdbc.googlebigquery.GoogleBigQueryDriver");
  }

  @AfterAll
  static void stop() throws Exception {
    BigQueryStandIn.stop();
  }

  @Test
  void connects() throws Exception {
    try (Connection c = DriverManager.getConnection(url)) {
      assertFalse(c.isClosed());
    }
  }
}
