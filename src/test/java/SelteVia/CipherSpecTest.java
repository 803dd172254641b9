package SelteVia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

/** The cipher specs in their modes and paddings against published vectors, and the key sizes they refuse. */
class CipherSpecTest {
  static byte[] hex(String s) {
    return HexFormat.of().parseHex(s);
  }

  static byte[] encrypt(SymmetricAlgorithm spec, byte[] in) throws Exception {
    return spec.createEncryptor().transform(in, 0, in.length);
  }

  static byte[] decrypt(SymmetricAlgorithm spec, byte[] in) throws Exception {
    return spec.createDecryptor().transform(in, 0, in.length);
  }

  /** Encrypts in every mode, checks each against expected[mode - 1] (or the JDK when null) and decrypts back. */
  static void allModes(SymmetricAlgorithm spec, String jdkName, byte[] key, byte[] iv, byte[] plain, String... expected)
      throws Exception {
    String[] jdkModes = {"CBC", "ECB", "OFB", "CFB"};
    spec.setKey(key);
    spec.setIv(iv);
    for (int mode = 1; mode <= 4; mode++) {
      spec.setMode(mode);
      byte[] c = encrypt(spec, plain);
      byte[] want;
      if (expected.length > 0) {
        want = hex(expected[mode - 1]);
      } else {
        Cipher jdk = Cipher.getInstance(jdkName + "/" + jdkModes[mode - 1] + "/NoPadding");
        SecretKeySpec k = new SecretKeySpec(key, jdkName);
        if (mode == 2) jdk.init(Cipher.ENCRYPT_MODE, k);
        else jdk.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));
        want = jdk.doFinal(plain);
      }
      assertArrayEquals(want, c, "mode " + mode);
      assertArrayEquals(plain, decrypt(spec, c), "mode " + mode);
    }
  }

  static final byte[] AES_PLAIN = hex("6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51");

  @Test
  void aesModesMatchSp80038a() throws Exception {
    // SP 800-38A F.2.1 (CBC), F.1.1 (ECB), F.4.1 (OFB), F.3.13 (CFB128): first two blocks.
    allModes(new AesCipherParameters(), "AES", hex("2b7e151628aed2a6abf7158809cf4f3c"),
        hex("000102030405060708090a0b0c0d0e0f"), AES_PLAIN,
        "7649abac8119b246cee98e9b12e9197d5086cb9b507219ee95db113a917678b2",
        "3ad77bb40d7a3660a89ecaf32466ef97f5d3d58503b9699de785895a96fdbaaf",
        "3b3fd92eb72dad20333449f8e83cfb4a7789508d16918f03f53c52dac54ed825",
        "3b3fd92eb72dad20333449f8e83cfb4ac8a64537a0b3a93fcde3cdad9f1ce58b");
  }

  @Test
  void paddingsAndRefusals() throws Exception {
    AesCipherParameters aes = new AesCipherParameters();
    aes.setKey(hex("2b7e151628aed2a6abf7158809cf4f3c"));
    aes.setIV(hex("000102030405060708090a0b0c0d0e0f"));
    byte[] twenty = ByteUtil.copyRange(AES_PLAIN, 0, 20);
    Exception none = assertThrows(Exception.class, () -> encrypt(aes, twenty));
    assertTrue(none.getMessage().contains("Padding is set to None"));
    aes.setPadding(2);
    byte[] pkcs = encrypt(aes, twenty);
    assertEquals(32, pkcs.length);
    assertArrayEquals(twenty, decrypt(aes, pkcs));
    assertEquals(32, encrypt(aes, ByteUtil.copyRange(AES_PLAIN, 0, 16)).length);
    aes.setPadding(3);
    assertEquals(16, encrypt(aes, ByteUtil.copyRange(AES_PLAIN, 0, 16)).length);
    byte[] zeros = decrypt(aes, encrypt(aes, twenty));
    assertArrayEquals(twenty, ByteUtil.copyRange(zeros, 0, 20));
    assertEquals(0, zeros[31]);
    aes.setPadding(2);
    pkcs[31] ^= 0x55;
    assertThrows(CryptoException.class, () -> decrypt(aes, pkcs));

    assertThrows(CryptoException.class, () -> aes.setKey(new byte[15]));
    assertThrows(CryptoException.class, () -> aes.setIV(new byte[8]));
    assertThrows(CryptoException.class, () -> new TripleDesAlgorithm().setKey(new byte[8]));
    assertThrows(CryptoException.class, () -> new BlockCipherSpec().setKey(new byte[57]));
    assertThrows(CryptoException.class, () -> new KeyedCipherSpec().setKey(new byte[57]));
    assertThrows(CryptoException.class, () -> new BlockCipher64().setKey(new byte[24]));
    assertThrows(CryptoException.class, () -> new AesCipherSpec().setKey(new byte[8]));
    // A 3DES key whose middle part is a weak DES key.
    assertThrows(CryptoException.class, () -> new TripleDesAlgorithm().setKey(hex("0123456789abcdef0101010101010101")));
  }

  @Test
  void tripleDesMatchesSp80067AndTheJdk() throws Exception {
    TripleDesAlgorithm tdes = new TripleDesAlgorithm();
    byte[] key = hex("0123456789abcdef23456789abcdef01456789abcdef0123");
    byte[] plain = "The qufck brown fox jump".getBytes("US-ASCII");
    tdes.setKey(key);
    tdes.setMode(2);
    // SP 800-67 Rev. 1, Appendix B example.
    assertArrayEquals(hex("a826fd8ce53b855fcce21c8112256fe668d5c05dd9b6b900"), encrypt(tdes, plain));
    allModes(tdes, "DESede", key, hex("f69f2445df4f9b17"), plain);
    // A 16-byte key runs as k1, k2, k1.
    byte[] key2 = ByteUtil.copyRange(key, 0, 16);
    byte[] key3 = new byte[24];
    System.arraycopy(key, 0, key3, 0, 16);
    System.arraycopy(key, 0, key3, 16, 8);
    TripleDesAlgorithm two = new TripleDesAlgorithm();
    two.setKey(key2);
    two.setMode(2);
    tdes.setMode(2);
    tdes.setKey(key3);
    assertArrayEquals(encrypt(tdes, plain), encrypt(two, plain));
  }

  @Test
  void blowfishSpecsMatchTheVectorAndTheJdk() throws Exception {
    for (SymmetricAlgorithm spec : new SymmetricAlgorithm[] {new BlockCipherSpec(), new KeyedCipherSpec()}) {
      spec.setKey(new byte[8]);
      spec.setMode(2);
      // Eric Young's Blowfish vectors: zero key, zero block.
      assertArrayEquals(hex("4ef997456198dd78"), encrypt(spec, new byte[8]));
      allModes(spec, "Blowfish", hex("0123456789abcdeff0e1d2c3b4a59687"), hex("fedcba9876543210"), AES_PLAIN);
    }
  }

  @Test
  void ideaSpecsMatchTheVectorInEveryMode() throws Exception {
    byte[] key = hex("00010002000300040005000600070008");
    byte[] iv = hex("0102030405060708");
    for (SymmetricAlgorithm spec : new SymmetricAlgorithm[] {new BlockCipher64(), new AesCipherSpec()}) {
      spec.setKey(key);
      spec.setMode(2);
      // Lai's IDEA test vector.
      assertArrayEquals(hex("11fbed2b01986de5"), encrypt(spec, hex("0000000100020003")));
      spec.setMode(1);
      spec.setIv(iv);
      // CBC: the first block is E(P1 ^ IV), the second E(P2 ^ C1).
      byte[] c = encrypt(spec, AES_PLAIN);
      spec.setMode(2);
      byte[] x1 = ByteUtil.copyRange(AES_PLAIN, 0, 8);
      for (int i = 0; i < 8; i++) x1[i] ^= iv[i];
      assertArrayEquals(encrypt(spec, x1), ByteUtil.copyRange(c, 0, 8));
      for (int mode = 1; mode <= 4; mode++) {
        spec.setMode(mode);
        assertArrayEquals(AES_PLAIN, decrypt(spec, encrypt(spec, AES_PLAIN)), "mode " + mode);
      }
    }
  }

  @Test
  void blockFunctionsMatchTheirVectors() throws Exception {
    // TEA: zero key, zero block.
    byte[] tea = new BlockCipherStream(new byte[16], null, 2, 1, 32).transform(new byte[8], 0, 8);
    assertArrayEquals(hex("41ea3a0a94baa940"), tea);
    int[] k = new int[4];
    XteaCipher.loadKey(new byte[16], k);
    XteaCipher.decipher(tea, k, 32);
    assertArrayEquals(new byte[8], tea);
    // DES: key 0123456789abcdef, "Now is t".
    byte[] des = hex("3fa40e8a984d4815");
    byte[] plain = "Now is t".getBytes("US-ASCII");
    assertArrayEquals(des, new BlockCipher(hex("0123456789abcdef"), null, 2, 1).transform(plain, 0, 8));
    assertArrayEquals(des, new BlockCipherStream3(hex("0123456789abcdef"), null, 2, 1).transform(plain, 0, 8));
  }

  @Test
  void streamCiphersMatchRfc2268AndRfc6229() throws Exception {
    // RFC 2268 §5: zero key, 63 effective bits, zero block (CBC with a zero IV gives it first).
    byte[] rc2 = Rc2Cipher.encrypt(new byte[8], new byte[8], new byte[8], 63);
    assertArrayEquals(hex("ebb773f993278eff"), ByteUtil.copyRange(rc2, 0, 8));
    // RFC 6229, 40-bit key 0102030405, keystream offsets 0 and 16.
    byte[] key = hex("0102030405");
    byte[] stream = hex("b2396305f03dc027ccc3524a0a1118a86982944f18fc82d589c403a47a0d0919");
    byte[] plain = "thirty-two bytes of plain text!!".getBytes("US-ASCII");
    byte[] want = plain.clone();
    for (int i = 0; i < 32; i++) want[i] ^= stream[i];
    Rc4Cipher rc4 = new Rc4Cipher();
    rc4.initKey(key);
    byte[] first = ByteUtil.copyRange(plain, 0, 16);
    byte[] second = ByteUtil.copyRange(plain, 16, 16);
    rc4.encrypt(first);
    rc4.process(second);
    assertArrayEquals(ByteUtil.copyRange(want, 0, 16), first);
    assertArrayEquals(ByteUtil.copyRange(want, 16, 16), second);
    assertArrayEquals(want, Rc4Cipher2.encrypt(plain, key));
    assertArrayEquals(plain, Rc4Cipher2.decrypt(want, key));
  }

  @Test
  void keySettingsFollowTheAlgorithm() throws Exception {
    CipherKeyParameters p = new CipherKeyParameters(null, null);
    int[][] cases = {{1, 448}, {5, 128}, {6, 2048}, {8, 192}, {3, 0}};
    for (int[] c : cases) {
      p.setKeySize(c[0]);
      assertEquals(c[0], p.getKeySize());
      assertEquals(c[1], p.getKeyLength());
    }
    assertEquals("", p.handleProperty(new PropertyRequest("TeaAlgorithm", "1")));
    assertEquals("1", p.handleProperty(new PropertyRequest("teaalgorithm", null)));
    assertThrows(HttpErrorException.class, () -> p.handleProperty(new PropertyRequest("Other", null)));
  }
}
