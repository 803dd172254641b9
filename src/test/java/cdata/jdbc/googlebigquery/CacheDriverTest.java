package cdata.jdbc.googlebigquery;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** AutoCache, Offline and CacheMetadata of the driver with a SQLite cache database, against the BigQuery stand-in. */
class CacheDriverTest {
  String cache;

  @BeforeEach
  void start() throws Exception {
    DriverTest.start();
    cache = "jdbc:sqlite:" + Files.createTempFile("cache", ".db");
  }

  @AfterEach
  void stop() throws Exception {
    DriverTest.stop();
  }

  /** The rows of a query run from behind the expiry check, with the statements the connection's class factory makes. */
  static List<String> select(String settings, String sql) throws Exception {
    GoogleBigQueryConnection connection = (GoogleBigQueryConnection) DriverManager.getConnection("jdbc:googlebigquery:" + settings);
    try (ResultSet rs = connection.createClassFactory().createStatement(connection).executeQuery(sql)) {
      return rows(rs);
    } finally {
      connection.close();
    }
  }

  static List<String> rows(ResultSet rs) throws SQLException {
    List<String> rows = new ArrayList<String>();
    while (rs.next()) {
      StringBuilder row = new StringBuilder();
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
        row.append(i > 1 ? "|" : "").append(rs.getString(i));
      rows.add(row.toString());
    }
    return rows;
  }

  static List<String> sqlite(String url, String sql) throws Exception {
    try (Connection c = DriverManager.getConnection(url); ResultSet rs = c.createStatement().executeQuery(sql)) {
      return rows(rs);
    }
  }

  @Test
  void autoCacheFillsTheCacheTable() throws Exception {
    List<String> rows = select(DriverTest.settings + ";AutoCache=true;CacheDriver=org.sqlite.JDBC;CacheConnection=" + cache, "SELECT * FROM people");
    assertEquals(2, rows.size());
    assertTrue(rows.get(0).startsWith("1|Ann|1.5|"), rows.get(0));
    assertEquals(java.util.Arrays.asList("1|Ann|1.5|1990-02-03 04:05:06|__1_true__", "2|Bob|2.5|1985-12-31 23:59:59|__0_false__"),
      sqlite(cache, "SELECT * FROM people"));
    assertEquals(java.util.Arrays.asList("people|TABLE|p1|d1"), sqlite(cache, "SELECT TableName, TableType, CatalogName, SchemaName FROM asys_tables"));
  }

  @Test
  void offlineAnswersFromTheCacheWithTheSourceStopped() throws Exception {
    select(DriverTest.settings + ";AutoCache=true;CacheDriver=org.sqlite.JDBC;CacheConnection=" + cache, "SELECT * FROM people");
    DriverTest.stop();
    assertEquals(java.util.Arrays.asList("1|Ann|1.5|1990-02-03 04:05:06|true", "2|Bob|2.5|1985-12-31 23:59:59|false"),
      select(DriverTest.settings + ";Offline=true;CacheLocation=" + cache.substring("jdbc:sqlite:".length()), "SELECT * FROM people"));
    SQLException e = assertThrows(SQLException.class, () -> select(DriverTest.settings, "SELECT * FROM people"));
    assertTrue(e.getMessage().contains("refused"), e.getMessage());
  }

  @Test
  void offlineRunsAPreparedStatementWithAParameter() throws Exception {
    select(DriverTest.settings + ";AutoCache=true;CacheDriver=org.sqlite.JDBC;CacheConnection=" + cache, "SELECT * FROM people");
    DriverTest.stop();
    GoogleBigQueryConnection connection = (GoogleBigQueryConnection) DriverManager.getConnection("jdbc:googlebigquery:" + DriverTest.settings
      + ";Offline=true;CacheDriver=org.sqlite.JDBC;CacheConnection=" + cache);
    try {
      java.sql.PreparedStatement statement = connection.createClassFactory().createPreparedStatement("SELECT id FROM people WHERE name = ?", connection);
      statement.setString(1, "Bob");
      assertEquals(java.util.Arrays.asList("2"), rows(statement.executeQuery()));
    } finally {
      connection.close();
    }
  }

  @Test
  void offlineFindsTheRowsOfBooleanAndDateConditions() throws Exception {
    String settings = DriverTest.settings + ";AutoCache=true;CacheDriver=org.sqlite.JDBC;CacheConnection=" + cache;
    select(settings, "SELECT * FROM people");
    DriverTest.stop();
    assertEquals(java.util.Arrays.asList("1"), select(settings + ";Offline=true", "SELECT id FROM people WHERE active = true"));
    assertEquals(java.util.Arrays.asList("1"), select(settings + ";Offline=true", "SELECT id FROM people WHERE born >= '1990-02-03T04:05:06'"));
    assertEquals(java.util.Arrays.asList("2"), select(settings + ";Offline=true", "SELECT id FROM people WHERE born < '1990-02-03 05:05:06+01:00'"));
  }

  @Test
  void aResultClosedBeforeItsEndIsNotCached() throws Exception {
    GoogleBigQueryConnection connection = (GoogleBigQueryConnection) DriverManager.getConnection("jdbc:googlebigquery:" + DriverTest.settings
      + ";AutoCache=true;CacheDriver=org.sqlite.JDBC;CacheConnection=" + cache);
    ResultSet rs = connection.createClassFactory().createStatement(connection).executeQuery("SELECT * FROM people");
    assertTrue(rs.next());
    rs.close();
    connection.close();
    assertEquals(java.util.Arrays.asList("0"), sqlite(cache, "SELECT COUNT(*) FROM people"));
  }

  @Test
  void aMissingCacheSettingFailsTheConnection() {
    SQLException e = assertThrows(SQLException.class, () -> select(DriverTest.settings + ";AutoCache=true;CacheConnection=" + cache, "SELECT * FROM people"));
    assertTrue(e.getMessage().contains("No driver for the cache database was configured. Set this with the CacheDriver property."), e.getMessage());
    e = assertThrows(SQLException.class, () -> select(DriverTest.settings + ";Offline=true;CacheDriver=org.sqlite.JDBC", "SELECT * FROM people"));
    assertTrue(e.getMessage().contains("The connection string to the cache was not configured. Set this with the CacheConnection property."), e.getMessage());
  }

  @Test
  void autoCacheRefusesAProjection() {
    SQLException e = assertThrows(SQLException.class, () -> select(DriverTest.settings + ";AutoCache=true;CacheDriver=org.sqlite.JDBC;CacheConnection=" + cache,
      "SELECT name FROM people"));
    assertTrue(e.getMessage().contains("To cache partially, set CachePartial=True in addition to AutoCache."), e.getMessage());
  }

  static List<String> columns(String settings) throws Exception {
    try (Connection connection = DriverManager.getConnection("jdbc:googlebigquery:" + settings);
         ResultSet rs = connection.getMetaData().getColumns(null, null, "people", null)) {
      List<String> columns = new ArrayList<String>();
      while (rs.next())
        columns.add(rs.getString("COLUMN_NAME") + ":" + rs.getInt("DATA_TYPE"));
      return columns;
    }
  }

  @Test
  void cacheMetadataAnswersColumnsFromTheCache() throws Exception {
    String settings = DriverTest.settings + ";CacheMetadata=true;CacheDriver=org.sqlite.JDBC;CacheConnection=" + cache;
    List<String> online = columns(settings);
    assertEquals("id:-5", online.get(0));
    List<String> stored = sqlite(cache, "SELECT ColumnName, DataType FROM asys_tablecolumns WHERE TableName = 'people' ORDER BY Ordinal");
    assertEquals(online.size(), stored.size());
    assertEquals("id|bigint", stored.get(0));
    DriverTest.stop();
    assertEquals(online, columns(settings + ";Offline=true"));
  }
}
