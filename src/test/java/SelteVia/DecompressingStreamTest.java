package SelteVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Base64;
import org.bouncycastle.cms.CMSCompressedDataStreamGenerator;
import org.bouncycastle.cms.jcajce.ZlibCompressor;
import org.junit.jupiter.api.Test;

class DecompressingStreamTest {
  static class Collect implements ByteSink2 {
    final ByteArrayOutputStream plain = new ByteArrayOutputStream();
    public void writeBytes(byte[] data, int offset, int length) { plain.write(data, offset, length); }
    public void writeDecoded(byte[] data, int offset, int length) { plain.write(data, offset, length); }
  }

  static void feed(DecompressingStream stream, byte[] data, int chunk) {
    for (int i = 0; i < data.length; i += chunk) {
      stream.decompress(data, i, Math.min(chunk, data.length - i));
    }
  }

  @Test
  void decompressesCmsCompressedBodiesPlainAndBase64() throws Exception {
    byte[] data = InflateTest.text(200000);
    ByteArrayOutputStream cms = new ByteArrayOutputStream();
    try (OutputStream out = new CMSCompressedDataStreamGenerator().open(cms, new ZlibCompressor())) {
      out.write(data);
    }
    Collect plain = new Collect();
    DecompressingStream stream = new DecompressingStream(plain, "Content-Type: application/pkcs7-mime", false);
    feed(stream, cms.toByteArray(), 333);
    stream.finish();
    assertArrayEquals(data, plain.plain.toByteArray());

    byte[] base64 = Base64.getMimeEncoder().encode(cms.toByteArray());
    Collect decoded = new Collect();
    stream = new DecompressingStream(decoded, "Content-Transfer-Encoding: base64", true);
    feed(stream, base64, 101);
    stream.finish();
    assertArrayEquals(data, decoded.plain.toByteArray());

    DecompressingStream cut = new DecompressingStream(new Collect(), "", false);
    cut.decompress(cms.toByteArray(), 0, cms.size() - 10);
    assertEquals(447, assertThrows(ErrorFormatter.class, cut::finish).getCode());
  }
}
