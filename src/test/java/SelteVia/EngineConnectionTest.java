package SelteVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The MySQL-protocol daemon with MariaDB Connector/J; H2 in-memory connections stand in for the driver's. */
class EngineConnectionTest {
  @TempDir
  Path dir;
  Path ini, log;
  int port;
  Connection h2;
  DriverService service = new DriverService() {
    @Override
    protected Connection connect(String connection) throws Exception {
      return DriverManager.getConnection("jdbc:h2:" + connection);
    }
  };

  @BeforeEach
  void setUp() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    h2 = DriverManager.getConnection("jdbc:h2:mem:db1;DB_CLOSE_DELAY=-1");
    h2.createStatement().execute("CREATE TABLE people(id INT PRIMARY KEY, name VARCHAR(20), born TIMESTAMP); INSERT INTO people VALUES (1, 'Ann', NULL)");
    log = dir.resolve("daemon.log");
    ini = dir.resolve("d.ini");
    Files.writeString(ini, "[users]\nadmin=pw\nbob=pw2\n[databases]\ndb1=mem:db1;DB_CLOSE_DELAY=-1\ndb2=mem:db2\ndb3=nowhere\n"
        + "[acl]\ndb1=admin,bob\ndb2=admin\ndb3=admin\n[mysqld]\nport=" + port + "\nverbosity=2\nlogfile=" + log + "\n");
  }

  @AfterEach
  void tearDown() throws Exception {
    service.stop();
    h2.createStatement().execute("DROP ALL OBJECTS");
    h2.close();
  }

  void start(String... more) throws Exception {
    List<String> args = new ArrayList<String>(List.of("-f", ini.toString()));
    args.addAll(List.of(more));
    RemotingDaemon.runServer(service, RemotingDaemon.parseArgs(args.toArray(new String[0])), "svc");
  }

  Connection client(String db, String user, String password) throws SQLException {
    return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + port + "/" + db + "?user=" + user + "&password=" + password);
  }

  static List<String> column(Statement s, String sql) throws SQLException {
    List<String> values = new ArrayList<String>();
    try (ResultSet rs = s.executeQuery(sql)) {
      while (rs.next()) {
        values.add(rs.getString(1));
      }
    }
    return values;
  }

  @Test
  void clientLogsInAndQueriesThroughTheQueryPath() throws Exception {
    start("-test", "db1");
    try (Connection c = client("", "admin", "pw"); Statement s = c.createStatement()) {
      assertEquals(List.of("db1", "db2", "db3"), column(s, "SHOW DATABASES"));
      assertEquals(List.of(ProductInfo.productName), column(s, "SELECT @@version_comment LIMIT 1"));
      s.execute("SET NAMES utf8");
      s.execute("SET SESSION wait_timeout = 60, @@sql_mode = concat(@@sql_mode, ',ANSI')");
      assertEquals(List.of("60"), column(s, "select @@session.wait_timeout"));
      assertEquals(List.of("db1"), column(s, "SELECT DATABASE()"));
      assertEquals(List.of("PEOPLE"), column(s, "SHOW TABLES"));
      assertEquals(1, s.executeUpdate("INSERT INTO people VALUES (2, 'Bob', TIMESTAMP '2016-08-01 10:00:00')"));
      try (ResultSet rs = s.executeQuery("SELECT id, name, born FROM people ORDER BY id")) {
        assertTrue(rs.next());
        assertEquals(1, rs.getInt("id"));
        assertEquals(null, rs.getTimestamp(3));
        assertTrue(rs.next());
        assertEquals("Bob", rs.getString("name"));
        assertEquals("2016-08-01 10:00:00.0", rs.getTimestamp(3).toString());
      }
      c.setCatalog("db2");
      assertEquals(List.of("db2"), column(s, "SELECT DATABASE()"));
      SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM people"));
      assertTrue(e.getMessage().contains("PEOPLE"), e.getMessage());
      assertTrue(c.isValid(2));
    }
    String text = Files.readString(log);
    assertTrue(text.contains("svc remoting server is starting."), text);
    assertTrue(text.contains("[admin@127.0.0.1] logged in to database [db1]."), text);
    assertTrue(text.contains("[admin@127.0.0.1] SHOW TABLES"), text);
    assertTrue(text.contains("[admin@127.0.0.1] Error: "), text);
  }

  @Test
  void wrongPasswordAndUngrantedDatabaseAreRefused() throws Exception {
    start("-v", "1");
    SQLException e = assertThrows(SQLException.class, () -> client("db1", "admin", "wrong"));
    assertTrue(e.getMessage().contains("Access denied for user 'admin'@'127.0.0.1' (using password: YES)"), e.getMessage());
    e = assertThrows(SQLException.class, () -> client("db2", "bob", "pw2"));
    assertTrue(e.getMessage().contains("Access denied for user 'bob'@'127.0.0.1' to database 'db2'"), e.getMessage());
    try (Connection c = client("db1", "bob", "pw2"); Statement s = c.createStatement()) {
      assertEquals(List.of("db1"), column(s, "SHOW DATABASES"));
      e = assertThrows(SQLException.class, () -> s.execute("USE db2"));
      assertTrue(e.getMessage().contains("to database 'db2'"), e.getMessage());
      e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT @@no_such_variable"));
      assertTrue(e.getMessage().contains("Unknown system variable 'no_such_variable'"), e.getMessage());
    }
    String text = Files.readString(log);
    assertTrue(text.contains("Access denied for user 'admin'@'127.0.0.1' (using password: YES)"), text);
    assertTrue(!text.contains("logged in"), text);
  }

  @Test
  void connectionLimitAndSessionTimeout() throws Exception {
    start("-m", "1", "--session-timeout", "1");
    try (Connection c = client("db1", "admin", "pw")) {
      SQLException e = assertThrows(SQLException.class, () -> client("db1", "admin", "pw"));
      assertTrue(e.getMessage().contains("Too many connections"), e.getMessage());
      Thread.sleep(1500);
      assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT 1"));
    }
    try (Connection c = client("db1", "admin", "pw")) {
      assertEquals(List.of("1"), column(c.createStatement(), "SELECT 1"));
    }
  }

  @Test
  void badConnectionStringStopsTheStart() throws Exception {
    Exception e = assertThrows(Exception.class, () -> start("-test", "db3"));
    assertEquals("The remoting daemon cannot be started.", e.getMessage());
    assertTrue(Files.readString(log).contains("Error: A file path that is implicitly relative"), Files.readString(log));
    assertThrows(SQLException.class, () -> client("db1", "admin", "pw"));
  }
}
