package SelteVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import org.junit.jupiter.api.Test;

/** RSA keys read from PKCS#1 and PKCS#8 DER (openssl and the JDK) and from a public key blob. */
class RsaKeyTest {
  private static KeyPair generate() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(1024);
    return generator.generateKeyPair();
  }

  @Test
  void privateKeyFromPkcs8AndPkcs1() throws Exception {
    KeyPair pair = generate();
    byte[] pkcs8 = pair.getPrivate().getEncoded();
    File dir = Files.createTempDirectory("rsa").toFile();
    Files.write(new File(dir, "key8.der").toPath(), pkcs8);
    PkiFixtures.run(dir, "openssl", "rsa", "-inform", "DER", "-in", "key8.der", "-traditional",
        "-outform", "DER", "-out", "key1.der");
    byte[] pkcs1 = Files.readAllBytes(new File(dir, "key1.der").toPath());

    for (byte[] der : new byte[][] {pkcs8, pkcs1}) {
      PkcsRsaPrivateKey key = new PkcsRsaPrivateKey(der, "");
      assertEquals(pair.getPrivate(), key.getPrivateKey());
      assertEquals(pair.getPublic(), key.getPublicKey());
      assertEquals(1024, key.getKeySize());
    }
    ErrorFormatter e = assertThrows(ErrorFormatter.class, () -> new PkcsRsaPrivateKey(new byte[] {4, 1, 0}, ""));
    assertEquals(280, e.getCode());
  }

  @Test
  void publicKeyBlob() throws Exception {
    RSAPublicKey publicKey = (RSAPublicKey) generate().getPublic();
    ByteArrayOutputStream blob = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(blob);
    for (byte[] value : new byte[][] {"ssh-rsa".getBytes(), publicKey.getPublicExponent().toByteArray(),
        publicKey.getModulus().toByteArray()}) {
      out.writeInt(value.length);
      out.write(value);
    }
    KeySource source = new KeySource(blob.toByteArray());
    assertEquals("ssh-rsa", new String(source.readKeyBytes()));
    // A password is no key provider: the key builds with any password.
    PasswordKeyCipher key = new PasswordKeyCipher(source, "secret");
    assertEquals(publicKey, key.getPublicKey());
    assertEquals(280, assertThrows(ErrorFormatter.class, () -> new KeySource(new byte[] {0, 0, 0, 2, 7}).readKeyBytes()).getCode());
  }
}
