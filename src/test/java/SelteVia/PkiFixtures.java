package SelteVia;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

/** Test data made at run time: a PKCS#12 keystore written by keytool with two RSA key pairs. */
final class PkiFixtures {
  static final String PASSWORD = "changeit";
  private static File keystore;

  private PkiFixtures() {
  }

  static void run(File dir, String... command) throws Exception {
    Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
    String output = new String(p.getInputStream().readAllBytes());
    if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
      throw new IllegalStateException(String.join(" ", command) + ": " + output);
    }
  }

  /** keystore.pfx with aliases "alpha" (CN=Alpha Service) and "beta" (CN=Beta Gateway). */
  static synchronized File keystore() throws Exception {
    if (keystore == null) {
      File dir = Files.createTempDirectory("pki").toFile();
      File file = new File(dir, "keystore.pfx");
      String[][] entries = {{"alpha", "CN=Alpha Service, OU=Unit, O=Example, C=US"},
          {"beta", "CN=Beta Gateway, O=Example, C=DE"}};
      for (String[] entry : entries) {
        run(dir, "keytool", "-genkeypair", "-keyalg", "RSA", "-keysize", "1024", "-alias", entry[0],
            "-dname", entry[1], "-validity", "30", "-storetype", "PKCS12", "-keystore", file.getPath(),
            "-storepass", PASSWORD, "-keypass", PASSWORD);
      }
      keystore = file;
    }
    return keystore;
  }

  static KeyStore load() throws Exception {
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(keystore())) {
      store.load(in, PASSWORD.toCharArray());
    }
    return store;
  }

  static X509Certificate certificate(String alias) throws Exception {
    return (X509Certificate) load().getCertificate(alias);
  }
}
