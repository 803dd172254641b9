package SelteVia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import org.junit.jupiter.api.Test;

/** PBKDF2 against RFC 6070 and the JDK, the PKCS#12 KDF against published values, MGF1. */
class KeyDerivationTest {
  static String hex(byte[] b) {
    return HexFormat.of().formatHex(b);
  }

  static byte[] unhex(String s) {
    return HexFormat.of().parseHex(s);
  }

  static byte[] text(String s) {
    return s.getBytes(StandardCharsets.US_ASCII);
  }

  static byte[] pbkdf2(String password, String salt, int iterations, int bytes) throws Exception {
    Pbkdf2Generator g = new Pbkdf2Generator();
    g.setPassword(text(password));
    g.setSalt(text(salt));
    g.setIterationCount(iterations);
    g.setKeyLength(bytes * 8);
    return g.deriveKey();
  }

  @Test
  void pbkdf2MatchesRfc6070AndTheJdkPastBlock255() throws Exception {
    assertEquals("0c60c80f961f0e71f3a9b524af6012062fe037a6", hex(pbkdf2("password", "salt", 1, 20)));
    assertEquals("ea6c014dc72d6f8ccd1ed92ace1d41f0d8de8957", hex(pbkdf2("password", "salt", 2, 20)));
    assertEquals("4b007901b765489abead49d926f721d065a429c1", hex(pbkdf2("password", "salt", 4096, 20)));
    assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038",
        hex(pbkdf2("passwordPASSWORDpassword", "saltSALTsaltSALTsaltSALTsaltSALTsalt", 4096, 25)));

    // 300 blocks of 20 bytes: block numbers past 255 need all four counter bytes.
    byte[] jdk = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
        .generateSecret(new PBEKeySpec("password".toCharArray(), text("salt"), 2, 6000 * 8)).getEncoded();
    assertArrayEquals(jdk, pbkdf2("password", "salt", 2, 6000));
    LegacyPbkdf2Generator legacy = new LegacyPbkdf2Generator();
    legacy.setPassword(text("password"));
    legacy.setSalt(text("salt"));
    legacy.setIterationCount(2);
    legacy.setKeyLength(6000 * 8);
    assertArrayEquals(jdk, legacy.deriveKey());

    Pbkdf2Generator sha256 = new Pbkdf2Generator();
    sha256.setAlgorithm("HMACSHA256");
    sha256.setPassword(text("password"));
    sha256.setSalt(text("salt"));
    sha256.setIterationCount(1);
    sha256.setKeyLength(256);
    assertEquals("120fb6cffcf8b32c43e7225256c4f837a86548c92ccc35480805987cb70be17b", hex(sha256.deriveKey()));
  }

  @Test
  void pkcs12KdfGivesKeyIvAndMacIds() throws Exception {
    // RFC 7292 Appendix B with SHA-1: ID 1 key, ID 2 IV, ID 3 MAC.
    KeyDerivation kdf = new KeyDerivation();
    kdf.setAlgorithm("SHA1");
    kdf.setPassphrase("smeg");
    kdf.setSalt(unhex("0a58cf64530d823f"));
    assertEquals("8aaae6297b6cb04642ab5b077851284eb7128f1a2a7fbca3", hex(kdf.deriveEncryptionKey(1, 24)));
    assertEquals("79993dfe048d3b76", hex(kdf.deriveIvKey(1, 8)));
    kdf.setSalt(unhex("3d83c0e4546ac140"));
    assertEquals("8d967d88f6caa9d714800ab3d48051d63f73a312", hex(kdf.deriveMacKey(1, 20)));
    kdf.setPassphrase("queeg");
    kdf.setSalt(unhex("05dec959acff72f7"));
    assertEquals("ed2034e36328830ff09df1e1a07dd357185dac0d4f9eb3d4", hex(kdf.deriveEncryptionKey(1000, 24)));
    // SHA-512 works on 128-byte blocks (v = 128); the value is the JDK's PKCS#12 derivation.
    kdf.setAlgorithm("SHA512");
    kdf.setPassphrase("smeg");
    kdf.setSalt(unhex("0a58cf64530d823f"));
    assertEquals("f1208c3d89ea381d3641f9cc8203229e4a116261296c330449d00cb77cfb8492fda3d578a04d2242"
        + "d43d807b6e17bd527d3360fc7516deb180528161a2a46f4329ac55829003", hex(kdf.deriveMacKey(3, 70)));
  }

  @Test
  void mgf1MasksFromTheSeed() throws Exception {
    Sha1KeyGenerator mgf1 = new Sha1KeyGenerator();
    assertEquals("1ac907", hex(mgf1.generateBytes(text("foo"), 3)));
    assertEquals("bc0c655e016bc2931d85a2e675181adcef7f581f76df2739da74faac41627be2"
        + "f7f415c89e983fd0ce80ced9878641cb4876", hex(mgf1.generateBytes(text("bar"), 50)));
    mgf1.setHashAlgorithm("SHA256");
    assertEquals("382576a7841021cc28fc4c0948753fb8312090cea942ea4c4e735d10dc724b15"
        + "5f9f6069f289d61daca0cb814502ef04eae1", hex(mgf1.generateBytes(text("bar"), 50)));
  }
}
