package SelteVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import org.junit.jupiter.api.Test;

/** Certificate bundles, PKCS#12 SafeContents and CMS recipients, made by keytool, the JDK and openssl. */
class PkcsStoreTest {
  private static byte[] p7b() throws Exception {
    X509Certificate alpha = PkiFixtures.certificate("alpha");
    X509Certificate beta = PkiFixtures.certificate("beta");
    return CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(alpha, beta)).getEncoded("PKCS7");
  }

  @Test
  void findCertificateInP7bByStarNameAndPartOfName() throws Exception {
    byte[] bundle = p7b();
    File file = File.createTempFile("bundle", ".p7b");
    Files.write(file.toPath(), bundle);
    PkcsCertificateLoader loader = new PkcsCertificateLoader();
    // Type 11: the data is the file's path.
    loader.load(11, file.getPath().getBytes(), "");

    // "*" takes the last certificate of the bundle.
    Object[] inBundle = CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(bundle)).toArray();
    assertArrayEquals(((X509Certificate) inBundle[1]).getEncoded(), loader.findCertificate("*", null).getCertificate());
    CertificateInfo alpha = loader.findCertificate("alpha service", null);
    assertEquals("Alpha Service", alpha.getFriendlyName());
    assertEquals("CN=Alpha Service, OU=Unit, O=Example, C=US", alpha.getSubjectName());
    assertEquals(PkiFixtures.certificate("alpha").getSerialNumber().toString(16), alpha.getSerialNumber());
    assertEquals("Beta Gateway", loader.findCertificate("GATEWAY", null).getFriendlyName());
    ErrorFormatter missing = assertThrows(ErrorFormatter.class, () -> loader.findCertificate("gamma", null));
    assertEquals(272, missing.getCode());
  }

  @Test
  void safeContentsOfKeytoolPfx() throws Exception {
    byte[] pfx = Files.readAllBytes(PkiFixtures.keystore().toPath());
    // PFX ::= SEQUENCE { version, authSafe ContentInfo, macData OPTIONAL }
    OptionalDerSequence pfxSequence = new OptionalDerSequence();
    assertEquals(pfx.length, pfxSequence.parse(pfx, 0));
    assertEquals(true, pfxSequence.optionalElement.isPresent());
    MessageBuffer authSafe = new MessageBuffer(pfxSequence.secondElement.data);
    authSafe.skipElement();
    byte[] safes = new MessageBuffer(authSafe.openChild().readRest()).readBytes();
    SequenceBase contentInfos = new SequenceBase() {
      @Override
      protected AbstractEncoder createItem() {
        return new ContentInfo();
      }
    };
    contentInfos.parse(safes, 0);
    byte[] safeContents = null;
    for (Object item : contentInfos.items) {
      if (((ContentInfo) item).contentType.id.equals("1.2.840.113549.1.7.1")) {
        safeContents = ((ContentInfo) item).content.data;
      }
    }

    SafeContentsList list = new SafeContentsList();
    list.decode(new Asn1Buffer(new MessageBuffer(safeContents)));
    KeyStore store = PkiFixtures.load();
    assertEquals(Collections.list(store.aliases()).size(), list.items.size());
    for (Object bag : list.items) {
      assertEquals("1.2.840.113549.1.12.10.1.2", ((SafeBag) bag).bagId.id);
    }
    Asn1Buffer out = new Asn1Buffer();
    list.encode(out);
    assertArrayEquals(safeContents, out.toByteArray());
  }

  @Test
  void recipientsOfOpensslEnvelopedData() throws Exception {
    File dir = Files.createTempDirectory("cms").toFile();
    X509Certificate alpha = PkiFixtures.certificate("alpha");
    X509Certificate beta = PkiFixtures.certificate("beta");
    Files.write(new File(dir, "alpha.der").toPath(), alpha.getEncoded());
    Files.write(new File(dir, "beta.der").toPath(), beta.getEncoded());
    Files.write(new File(dir, "message.txt").toPath(), "hello".getBytes());
    for (String name : new String[] {"alpha", "beta"}) {
      PkiFixtures.run(dir, "openssl", "x509", "-inform", "DER", "-in", name + ".der", "-out", name + ".pem");
    }
    PkiFixtures.run(dir, "openssl", "cms", "-encrypt", "-aes256", "-in", "message.txt", "-outform", "DER",
        "-out", "message.p7m", "alpha.pem", "beta.pem");
    byte[] der = Files.readAllBytes(new File(dir, "message.p7m").toPath());

    // DER and base64 whole, then DER arriving 7 and base64 64 bytes at a time (the parser resumes
    // where it stopped).
    byte[] base64 = java.util.Base64.getMimeEncoder().encode(der);
    for (int i = 0; i < 4; i++) {
      java.util.List<String> seen = new java.util.ArrayList<>();
      int chunk = i < 2 ? 4096 : i == 2 ? 7 : 64;
      InputStream in = new ByteArrayInputStream(i % 2 == 0 ? der : base64) {
        @Override
        public int read(byte[] b) {
          return read(b, 0, chunk);
        }
      };
      new CmsDecryptor((issuer, serial, algorithm) -> seen.add(issuer.replace("\r\n", "; ") + " | "
          + serial + " | " + algorithm)).decrypt("", in);
      Collections.sort(seen);
      assertEquals(Arrays.asList("CN=Alpha Service; OU=Unit; O=Example; C=US | " + alpha.getSerialNumber().toString(16)
          + " | 2.16.840.1.101.3.4.1.42", "CN=Beta Gateway; O=Example; C=DE | " + beta.getSerialNumber().toString(16)
          + " | 2.16.840.1.101.3.4.1.42"), seen);
    }
  }
}
