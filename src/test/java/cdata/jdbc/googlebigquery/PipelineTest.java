package cdata.jdbc.googlebigquery;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import SelteVia.ConfigKey;
import SelteVia.DriverRegistry;

/** Statements through the query pipeline (DataServiceTask, DualModeSource, ColumnListStatement), from behind the expiry check. */
class PipelineTest {
  @BeforeAll
  static void start() throws Exception {
    DriverTest.start();
  }

  @AfterAll
  static void stop() throws Exception {
    DriverTest.stop();
  }

  static String query(String sql) throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:googlebigquery:" + DriverTest.settings)) {
      return DriverTest.rows(DriverTest.statement(c).executeQuery(sql));
    }
  }

  @Test
  void dualHasOneRowWithDummyX() throws Exception {
    assertEquals("X;", query("SELECT DUMMY FROM DUAL"));
  }

  @Test
  void selectWithoutFromEvaluatesBuiltInFunctions() throws Exception {
    assertEquals("ABC,xxx;", query("SELECT UPPER('abc') AS u, REPLICATE('x', 3) AS r"));
    SQLException e = assertThrows(SQLException.class, () -> query("SELECT NOSUCHFUNCTION(1)"));
    assertTrue(e.getMessage().contains("NOSUCHFUNCTION"), e.getMessage());
  }

  @Test
  @SuppressWarnings("unchecked")
  void joinIsRefusedWhenTheProviderDoesNotSupportJoins() throws Exception {
    java.lang.reflect.Field values = SelteVia.Provider.class.getDeclaredField("values");
    values.setAccessible(true);
    Hashtable<String, String> settings = (Hashtable<String, String>) values.get(DriverRegistry.settings);
    settings.put(ConfigKey.IsJoinSupport, "false");
    try {
      SQLException e = assertThrows(SQLException.class, () -> query("SELECT p.name, t.pet FROM people p JOIN pets t ON p.id = t.owner"));
      assertTrue(e.getMessage().contains("JOIN queries are not supported."), e.getMessage());
      assertEquals("Ann;Bob;", query("SELECT name FROM people WHERE 1 = 1 ORDER BY id"));
    } finally {
      settings.put(ConfigKey.IsJoinSupport, "true");
    }
  }

  @Test
  void autoCacheTakesEveryColumnNamedAndAProjectionOnlyWithCachePartial() throws Exception {
    String cache = "jdbc:sqlite:" + java.nio.file.Files.createTempFile("cache", ".db");
    String settings = DriverTest.settings + ";AutoCache=true;CacheDriver=org.sqlite.JDBC;CacheConnection=" + cache;
    CacheDriverTest.select(settings, "SELECT id, name, score, born, active FROM people");
    assertEquals(java.util.Arrays.asList("1|Ann", "2|Bob"), CacheDriverTest.sqlite(cache, "SELECT id, name FROM people"));
    CacheDriverTest.select(settings + ";CachePartial=true", "SELECT tag FROM tags WHERE tag = 'b'");
    assertEquals(java.util.Arrays.asList("b"), CacheDriverTest.sqlite(cache, "SELECT * FROM tags"));
  }
}
