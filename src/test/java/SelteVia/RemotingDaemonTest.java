package SelteVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RemotingDaemonTest {
  @TempDir
  Path dir;

  @Test
  void optionsAreCaseSensitiveAndTakeTheirArguments() throws Exception {
    ParsedArgs a = RemotingDaemon.parseArgs(new String[] {"-P", "3307", "-p", "pw", "--config-file=my.ini", "-F", "3", "-d"});
    assertEquals("3307", a.get("port"));
    assertEquals("pw", a.get("password"));
    assertEquals("my.ini", a.get("f"));
    assertEquals("3", a.get("logformat"));
    assertTrue(a.has("d"));
    assertNull(a.get("d"));
    assertEquals(false, a.has("u"));
    Exception e = assertThrows(CacheException.class, () -> RemotingDaemon.parseArgs(new String[] {"-test"}));
    assertEquals("Missing argument for option: test", e.getMessage());
    assertThrows(CacheException.class, () -> RemotingDaemon.parseArgs(new String[] {"-T"}));
  }

  @Test
  void iniKeepsFileOrderAndValuesWithSemicolonsAndEquals() throws Exception {
    File ini = dir.resolve("a.ini").toFile();
    Files.writeString(ini.toPath(), "; comment\n[Databases]\nzeta = ProjectId=p1;DatasetId=d1\nalpha=x\n[users]\nbob=pw=1\n");
    IniFile f = IniFile.load(ini.getPath());
    assertEquals(Arrays.asList("zeta", "alpha"), f.getKeys("databases"));
    assertEquals("ProjectId=p1;DatasetId=d1", f.getValue("databases", "zeta"));
    assertEquals("pw=1", f.getValue("users", "bob"));
    assertNull(f.getValue("users", "alice"));
    assertNull(f.getKeys("acl"));
  }

  @Test
  void runServerTakesUsersDatabasesAndGrantsFromTheIniAndTheCommandLine() throws Exception {
    File ini = dir.resolve("d.ini").toFile();
    Files.writeString(ini.toPath(), "[users]\nbob=pw1\nann=pw2\n[databases]\ndb1=ProjectId=p1;Location=schemas\n"
        + "db2=ProjectId=p2\n[acl]\ndb1=bob, ann\n[mysql_vars]\nmax_allowed_packet = 1024\n");
    DriverService s = new DriverService();
    Exception e = assertThrows(Exception.class, () -> RemotingDaemon.runServer(s,
        RemotingDaemon.parseArgs(new String[] {"-f", ini.getPath(), "-u", "BOB", "-v", "0"}), "svc"));
    assertEquals("The remoting daemon cannot be started.", e.getMessage());
    assertEquals("{bob=pw1}", s.users.toString());
    assertEquals("ProjectId=p1;Location=" + new File("schemas").getAbsolutePath(), s.databases.get("db1"));
    assertEquals("ProjectId=p2", s.databases.get("db2"));
    assertEquals("{DB1=[bob, ann]}", s.grants.toString());
    assertEquals("{max_allowed_packet=1024, EnableGrant=TRUE}", s.variables.toString());

    DriverService one = new DriverService();
    assertThrows(Exception.class, () -> RemotingDaemon.runServer(one,
        RemotingDaemon.parseArgs(new String[] {"-f", ini.getPath(), "-d", "DB2", "-v", "0"}), "svc"));
    assertEquals("{db2=ProjectId=p2}", one.databases.toString());
    DriverService none = new DriverService();
    Path log = dir.resolve("none.log");
    assertThrows(Exception.class, () -> RemotingDaemon.runServer(none,
        RemotingDaemon.parseArgs(new String[] {"-f", ini.getPath(), "-d", "db3", "-g", log.toString()}), "svc"));
    assertTrue(Files.readString(log).contains("Error: The connection string cannot be empty."));
  }

  @Test
  void logFileOfAnEarlierPeriodIsRotatedBeforeWriting() throws Exception {
    File log = dir.resolve("daemon.log").toFile();
    Files.writeString(log.toPath(), "old\n");
    log.setLastModified(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
    DriverService s = new DriverService();
    s.setVariable(RemotingServer.LOG_FILE, log.getPath());
    s.setVariable(RemotingServer.LOG_ROTATION, LogRotation.Monthly);
    s.logInfo("not at verbosity 1");
    s.logError("now");
    String[] files = dir.toFile().list();
    Arrays.sort(files);
    assertEquals(2, files.length);
    assertTrue(files[0].matches("daemon-\\d{6}\\.log"), files[0]);
    assertTrue(Files.readString(log.toPath()).matches("\\S+ now\\s*"));
  }

  @Test
  void daemonStartRotatesTheLogOfAnEarlierPeriodBeforeItsFirstLine() throws Exception {
    File log = dir.resolve("start.log").toFile();
    Files.writeString(log.toPath(), "old\n");
    log.setLastModified(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
    assertThrows(Exception.class, () -> RemotingDaemon.runServer(new DriverService(),
        RemotingDaemon.parseArgs(new String[] {"-c", "", "-d", "db1", "-g", log.getPath(), "-F", "3"}), "svc"));
    String[] files = dir.toFile().list();
    Arrays.sort(files);
    assertEquals(2, files.length);
    assertEquals("old\n", Files.readString(dir.resolve(files[0])));
    assertTrue(Files.readString(log.toPath()).startsWith("svc remoting server is starting."));
  }
}
