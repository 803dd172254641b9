package SelteVia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

/** The digests against FIPS 180-4 and the RIPEMD-160 paper, the keyed hashes against RFC 2202, 4231 and 2286. */
class DigestTest {
  static final byte[] ABC = "abc".getBytes(StandardCharsets.US_ASCII);
  static final byte[] TWO_BLOCKS =
      "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq".getBytes(StandardCharsets.US_ASCII);

  static String hex(byte[] b) {
    return HexFormat.of().formatHex(b);
  }

  static byte[] bytes(int count, int value) {
    byte[] b = new byte[count];
    Arrays.fill(b, (byte) value);
    return b;
  }

  static byte[] text(String s) {
    return s.getBytes(StandardCharsets.US_ASCII);
  }

  @Test
  void digestsMatchPublishedValues() throws Exception {
    for (Digest sha1 : new Digest[] {new Sha1Digest(), new Sha1Digest2(), Digest.create("SHA-1")}) {
      assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(sha1.computeHash(ABC)));
      // The digest starts over after each value; fed in two calls here.
      sha1.transformBlock(TWO_BLOCKS, 0, 20, null, 0);
      sha1.transformFinalBlock(TWO_BLOCKS, 20, TWO_BLOCKS.length - 20);
      assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1", hex(sha1.getHash()));
    }
    Sha256Digest2 sha256 = new Sha256Digest2();
    assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hex(sha256.computeHash(ABC)));
    assertEquals("248d6a61d20638b8e5c026930c3e6039a33ce45964ff2167f6ecedd419db06c1", hex(sha256.computeHash(TWO_BLOCKS)));

    Sha512BaseDigest sha512 = new Sha512BaseDigest();
    sha512.update(ABC, 0, 3);
    assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
        + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", hex(sha512.digest()));
    HashDigest384 sha384 = new HashDigest384();
    sha384.update(ABC, 0, 3);
    assertEquals("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded163"
        + "1a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7", hex(sha384.digest()));
    byte[] million = bytes(1000000, 'a');
    sha384.update(million, 0, million.length);
    HashDigest384 copy = (HashDigest384) sha384.clone();
    assertEquals("9d0e1809716474cb086e834e310a4a1ced149e9c00f248527972cec5704c2a5b"
        + "07b8b3dc38ecc4ebae97ddd87f3d8985", hex(sha384.digest()));
    assertEquals("9d0e1809716474cb086e834e310a4a1ced149e9c00f248527972cec5704c2a5b"
        + "07b8b3dc38ecc4ebae97ddd87f3d8985", hex(copy.digest()));

    Digest ripemd = Digest.create("RIPEMD160");
    assertEquals("9c1185a5c5e9fc54612808977ee8f548b2258d31", hex(ripemd.computeHash(new byte[0])));
    assertEquals("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc", hex(ripemd.computeHash(ABC)));
    assertEquals("52783243c1697bdbe16d37f97f68f08325dc1528", hex(ripemd.computeHash(million)));
    assertThrows(HashException.class, () -> Digest.create("SHA3"));
  }

  @Test
  void keyedHashesMatchTheRfcs() throws Exception {
    byte[] hiThere = text("Hi There");
    byte[] jefe = text("Jefe");
    byte[] what = text("what do ya want for nothing?");
    byte[] bigKeyText = text("Test Using Larger Than Block-Size Key - Hash Key First");

    // RFC 2202 cases 1, 2 and 6 (a key longer than the block is hashed first).
    HmacSha1 sha1 = new HmacSha1(bytes(20, 0x0b));
    assertEquals("b617318655057264e28bc0b6fb378c8ef146be00", hex(sha1.computeHash(hiThere)));
    assertEquals("b617318655057264e28bc0b6fb378c8ef146be00", hex(sha1.computeHash(hiThere)));
    assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", hex(new HmacSha1(jefe).computeHash(what)));
    assertEquals("aa4ae5e15272d00e95705637ce8a3b55ed402112", hex(new HmacSha1(bytes(80, 0xaa)).computeHash(bigKeyText)));
    HmacSha1 keyedLater = new HmacSha1();
    keyedLater.setData(jefe);
    keyedLater.transformBlock(what, 0, 10, null, 0);
    assertThrows(HashException.class, () -> keyedLater.setData(jefe));
    keyedLater.transformFinalBlock(what, 10, what.length - 10);
    assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", hex(keyedLater.getHash()));

    // RFC 4231 cases 1 and 6 (a 131-byte key, longer than SHA-512's 128-byte block).
    byte[] key = bytes(20, 0x0b);
    assertEquals("b0344c61d8db38535ca8afceaf0bf12b881dc200c9833da726e9376c2e32cff7",
        hex(new Sha256Digest(key).computeHash(hiThere)));
    assertEquals("afd03944d84895626b0825f4ab46907f15f9dadbe4101ec682aa034c7cebc59c"
        + "faea9ea9076ede7f4af152e8b2fa9cb6", hex(new Sha384Digest(key).computeHash(hiThere)));
    assertEquals("87aa7cdea5ef619d4ff0b4241a1d6cb02379f4e2ce4ec2787ad0b30545e17cde"
        + "daa833b7d6b8a702038b274eaea3f4e4be9d914eeb61f1702e696c203a126854",
        hex(new Sha512Hmac(key).computeHash(hiThere)));
    assertEquals("80b24263c7c1a3ebb71493c1dd7be8b49b46d1f41b4aeec1121b013783f8f352"
        + "6b56d037e05f2598bd0fd2215d6a1e5295e64f73f63f0aec8b915a985d786598",
        hex(new Sha512Hmac(bytes(131, 0xaa)).computeHash(bigKeyText)));

    // RFC 2286 cases 1 and 2.
    assertEquals("24cb4bd67d20fc1a5d2ed7732dcc39377f0a5668", hex(new Ripemd160Digest(key).computeHash(hiThere)));
    assertEquals("dda6c0213a485a9e24f4742064a7f033b43c4069", hex(new Ripemd160Digest(jefe).computeHash(what)));
    assertThrows(HashException.class, () -> new HmacEngine("SHA3", null) {});
  }
}
