package SelteVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The TDS engine with jTDS, started as DriverService starts it once the licence check has passed; H2 stands in for the driver's connections. */
class TdsPacketResponderTest {
  @TempDir
  Path dir;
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
    h2 = DriverManager.getConnection("jdbc:h2:mem:tds1;DB_CLOSE_DELAY=-1");
    h2.createStatement().execute("CREATE TABLE people(id INT PRIMARY KEY, name VARCHAR(20), born TIMESTAMP, score DOUBLE); "
        + "INSERT INTO people VALUES (1, 'Ann', TIMESTAMP '2016-08-01 10:00:00', 1.5)");
  }

  @AfterEach
  void tearDown() throws Exception {
    service.stop();
    h2.createStatement().execute("DROP ALL OBJECTS");
    h2.close();
  }

  void startEngine() throws Exception {
    service.addUser("admin", "pw");
    service.addUser("bob", "pw2");
    service.addDatabase("db1", "mem:tds1;DB_CLOSE_DELAY=-1");
    service.addDatabase("db2", "mem:tds2");
    service.grantAccess("db1", "admin");
    service.grantAccess("db1", "bob");
    service.grantAccess("db2", "admin");
    service.setVariable("EnableGrant", "TRUE");
    service.setVariable(RemotingServer.VERBOSITY, 0);
    service.setPort(port);
    service.startTds(new TdsServer(service));
  }

  Connection client(String db, String user, String password) throws SQLException {
    return DriverManager.getConnection("jdbc:jtds:sqlserver://127.0.0.1:" + port + "/" + db + ";user=" + user + ";password=" + password);
  }

  @Test
  void clientLogsInSelectsAndInserts() throws Exception {
    startEngine();
    try (Connection c = client("db1", "admin", "pw"); Statement s = c.createStatement()) {
      assertEquals(1, s.executeUpdate("INSERT INTO people VALUES (2, 'Bob', NULL, NULL)"));
      try (ResultSet rs = s.executeQuery("SELECT id, name, born, score FROM people ORDER BY id")) {
        assertTrue(rs.next());
        assertEquals("Ann", rs.getString("name"));
        assertEquals("2016-08-01 10:00:00.0", rs.getTimestamp("born").toString());
        assertEquals(1.5, rs.getDouble("score"));
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
        assertEquals(null, rs.getTimestamp(3));
      }
      try (ResultSet rs = s.executeQuery("SELECT @@SPID")) {
        assertTrue(rs.next());
        assertTrue(rs.getInt(1) > 0);
      }
      SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM nowhere"));
      assertTrue(e.getMessage().contains("NOWHERE"), e.getMessage());
      s.execute("USE db2");
      assertEquals("db2", c.getCatalog());
    }
  }

  @Test
  void longTextAndBytesReachATds72ClientWhole() throws Exception {
    String text = "abc".repeat(20000);
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    h2.createStatement().execute("CREATE TABLE notes(body VARCHAR, data VARBINARY)");
    try (PreparedStatement insert = h2.prepareStatement("INSERT INTO notes VALUES (?, ?)")) {
      insert.setString(1, text);
      insert.setBytes(2, bytes);
      insert.execute();
    }
    startEngine();
    try (Connection c = DriverManager.getConnection("jdbc:sqlserver://127.0.0.1:" + port + ";databaseName=db1;user=admin;password=pw;encrypt=false");
        Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT name, body, data FROM people, notes")) {
      assertTrue(rs.next());
      assertEquals("Ann", rs.getString(1));
      assertEquals(text, rs.getString(2));
      assertArrayEquals(bytes, rs.getBytes(3));
    }
  }

  @Test
  void wrongPasswordAndUngrantedDatabaseAreRefused() throws Exception {
    startEngine();
    SQLException e = assertThrows(SQLException.class, () -> client("db1", "admin", "wrong"));
    assertTrue(e.getMessage().contains("Login failed for user [admin]."), e.getMessage());
    e = assertThrows(SQLException.class, () -> client("db2", "bob", "pw2"));
    assertTrue(e.getMessage().contains("Cannot open database \"db2\""), e.getMessage());
  }

  @Test
  void withoutAServerLicenceTheTdsDaemonDoesNotStart() throws Exception {
    Path log = dir.resolve("tds.log");
    Exception e = assertThrows(Exception.class, () -> RemotingDaemon.runServer(service, RemotingDaemon.parseArgs(new String[] {
        "-t", "TDS", "-c", "mem:tds1", "-d", "db1", "-u", "admin", "-p", "pw", "-P", "" + port, "-g", log.toString()}), "svc"));
    assertEquals("The remoting daemon cannot be started.", e.getMessage());
    assertTrue(Files.readString(log).contains("Error: The TDS Remoting feature is only available with the Professional or Enterprise server license of the "
        + ProductInfo.productName + "."), Files.readString(log));
    assertThrows(SQLException.class, () -> client("db1", "admin", "pw"));
  }
}
