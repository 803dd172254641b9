package cdata.jdbc.googlebigquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import SelteVia.CommandOption;
import SelteVia.RemotingDaemon;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the command-line main in its own JVM, as a user does, and checks what it prints and returns. */
class GoogleBigQueryDriverMainTest {
  @TempDir
  static Path dir;

  /** Output and exit status of main; host names resolve through an empty hosts file, so only loopback is used. */
  static String[] run(String input, String... args) throws Exception {
    File hosts = dir.resolve("hosts").toFile();
    hosts.createNewFile();
    java.util.List<String> cmd = new java.util.ArrayList<String>(java.util.Arrays.asList(
        System.getProperty("java.home") + "/bin/java", "-Djdk.net.hosts.file=" + hosts, "-cp", System.getProperty("java.class.path"),
        GoogleBigQueryDriverMain.class.getName()));
    cmd.addAll(java.util.Arrays.asList(args));
    Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
    p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
    p.getOutputStream().close();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    return new String[] {out, String.valueOf(p.waitFor())};
  }

  @Test
  void infoFlagsPrintHelpVersionBuildAndAStableNodeId() throws Exception {
    String help = run("", "-help")[0];
    for (CommandOption o : RemotingDaemon.buildOptions().getItems()) {
      assertTrue(help.contains(" -" + o.getLongName()), o.getLongName());
    }
    assertTrue(run("", "-version")[0].contains("Build: 16.0.5998.0"));
    assertEquals("5998", run("", "-b")[0].trim());
    String id = run("", "-nodeid")[0].trim();
    assertTrue(id.matches("[0-9A-F]{16}"), id);
    assertEquals(id, run("", "-n")[0].trim());
  }

  @Test
  void unknownOptionIsAnErrorWithStatus255() throws Exception {
    String[] r = run("", "-x");
    assertEquals("Error: Unrecognized option: -x", r[0].trim());
    assertEquals("255", r[1]);
  }

  @Test
  void licenseInstallReportsTheRefusedDownloadAndInvalidKeys() throws Exception {
    String trial = run("Jane\njane@example.com\nTRIAL\n\n", "-license")[0];
    assertTrue(trial.contains("Error downloading license: lic.examplesoft.example"), trial);
    assertTrue(trial.contains("Please try to activate manually by going to:\nhttps://lic.examplesoft.example/lic/?prod=DBRBV&nodeid="), trial);
    assertTrue(trial.contains("&name=Jane&email=jane%40example.com&a=itrial"), trial);
    String bad = run("Jane\njane@example.com\nABC-123\n\n", "-l")[0];
    assertTrue(bad.contains("Error validating user input: Invalid product key [code: B nodeid: "), bad);
    assertFalse(bad.contains("Downloading"), bad);
    assertFalse(new File(new googlebigquery2016LicenseInstaller().getLicenseFile()).exists());
  }

  @Test
  void daemonWithoutAWorkingConnectionDoesNotStartAndSaysWhy() throws Exception {
    String[] r = run("");
    assertTrue(r[0].contains("Error: The connection string cannot be empty."), r[0]);
    assertTrue(r[0].trim().endsWith("Error: The remoting daemon cannot be started."), r[0]);
    assertEquals("255", r[1]);
    Path log = dir.resolve("d.log");
    r = run("", "-c", "ProjectId=p1;OAuthAccessToken=tok", "-d", "db1", "-v", "2", "-g", log.toString());
    assertEquals("255", r[1]);
    String text = Files.readString(log);
    assertTrue(text.contains("remoting server is starting."), text);
    assertTrue(text.contains("The database [db1] connection string is ProjectId=p1;OAuthAccessToken=*****."), text);
    assertTrue(text.contains("Error: "), text);
    assertFalse(text.contains("tok"), text);
  }
}
