package SelteVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** OpenPGP signature subpackets (RFC 4880 5.2.3) written and read back. */
class PgpPacketTest {
  private static byte[] subpacket(int type, byte[]... parts) {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    for (byte[] part : parts) {
      body.writeBytes(part);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(body.size() + 1);
    out.write(type);
    out.writeBytes(body.toByteArray());
    return out.toByteArray();
  }

  @Test
  void signatureSubpacketsRoundTrip() {
    byte[] fingerprint = new byte[20];
    Arrays.fill(fingerprint, (byte) 0xAB);
    PublicKeyPacket revocationKey = new PublicKeyPacket();
    revocationKey.setExportable(true);
    revocationKey.setKeyBytes(fingerprint, 20);
    byte[] encoded = revocationKey.getEncoded();
    assertArrayEquals(subpacket(12, new byte[] {(byte) 0x80, 0}, fingerprint), encoded);
    PublicKeyPacket read = new PublicKeyPacket();
    read.setEncoded(encoded);
    assertEquals(0x80, read.getKeyClass());
    assertArrayEquals(fingerprint, read.getKeyBytes());
    // Not exportable: the class keeps 0x80 and adds sensitive, 0x40.
    read.setExportable(false);
    assertEquals(0xC0, read.getKeyClass());

    byte[] notation = subpacket(20, new byte[] {(byte) 0x80, 0, 0, 0, 0, 10, 0, 5}, "name@x.org".getBytes(),
        "value".getBytes());
    FlagsNameValueAttr attr = new FlagsNameValueAttr();
    attr.setEncoded(notation);
    assertEquals(0x80000000, attr.getFlags());
    assertEquals("name@x.org", attr.getName());
    assertEquals("value", attr.getValue());
    assertArrayEquals(notation, attr.getEncoded());

    byte[] hash = new byte[32];
    Arrays.fill(hash, (byte) 7);
    byte[] target = subpacket(31, new byte[] {1, 8}, hash);
    PublicKeyDigestInfo info = new PublicKeyDigestInfo();
    info.setEncoded(target);
    assertEquals(1, info.getPublicKeyAlgorithm());
    assertEquals(8, info.getHashAlgorithm());
    assertArrayEquals(hash, info.getHash());
    assertArrayEquals(target, info.getEncoded());
  }

  @Test
  void revocationKeyWithThirtyTwoByteFingerprintKeepsEveryByte() {
    byte[] fingerprint = new byte[32];
    Arrays.fill(fingerprint, (byte) 0xCD);
    byte[] encoded = subpacket(12, new byte[] {(byte) 0x80, 22}, fingerprint);
    PublicKeyPacket read = new PublicKeyPacket();
    read.setEncoded(encoded);
    assertArrayEquals(fingerprint, read.getKeyBytes());
    assertArrayEquals(encoded, read.getEncoded());
  }

  @Test
  void integrityProtectedPacketRoundTripAndModifiedPacketRefused() {
    byte[] key = new byte[32];
    Arrays.fill(key, (byte) 0x42);
    byte[] data = "The quick brown fox jumps over the lazy dog, twice over.".getBytes();
    SymmetricIntegrityPacket packet = new SymmetricIntegrityPacket();
    packet.encryptInto(key, 0, key.length, data, data.length);
    byte[] encoded = packet.getEncoded();
    // Tag 18, version 1, then 16+2 prefix bytes, the data and the 22-byte MDC packet, all encrypted.
    assertEquals(0xC0 | 18, encoded[0] & 0xFF);
    assertEquals(1 + 18 + data.length + 22, encoded[1]);

    SymmetricIntegrityPacket read = new SymmetricIntegrityPacket();
    read.setEncoded(encoded);
    DataBuffer plain = new DataBuffer();
    read.decryptInto(key, 0, key.length, plain);
    read.verifyIntegrity();
    assertArrayEquals(data, plain.getBytes());

    encoded[40] ^= 1;
    SymmetricIntegrityPacket modified = new SymmetricIntegrityPacket();
    modified.setEncoded(encoded);
    modified.decryptInto(key, 0, key.length, new DataBuffer());
    HttpErrorException e = assertThrows(HttpErrorException.class, modified::verifyIntegrity);
    assertEquals(0x7b, e.getCode());
  }
}
