package SelteVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.jupiter.api.Test;

class InflateTest {
  static byte[] text(int n) {
    StringBuilder b = new StringBuilder();
    Random r = new Random(n);
    while (b.length() < n) b.append("word").append(r.nextInt(300)).append(r.nextBoolean() ? ' ' : '\n');
    return b.substring(0, n).getBytes(StandardCharsets.US_ASCII);
  }

  static byte[] deflate(byte[] data, int level, boolean raw) {
    Deflater d = new Deflater(level, raw);
    d.setInput(data);
    d.finish();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    while (!d.finished()) out.write(buf, 0, d.deflate(buf));
    return out.toByteArray();
  }

  static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[1000];
    for (int n; (n = in.read(buf, 0, buf.length)) != -1; ) out.write(buf, 0, n);
    return out.toByteArray();
  }

  /** Hands out one byte per read, so every decoder state must resume after running dry. */
  static InputStream trickle(byte[] data) {
    return new ByteArrayInputStream(data) {
      @Override
      public synchronized int read(byte[] b, int off, int len) {
        return super.read(b, off, Math.min(len, 1));
      }
    };
  }

  @Test
  void inflatesStoredFixedAndDynamicBlocksOfRawDeflate() {
    byte[][] inputs = {text(70000), "abcabcabcabc hello hello".getBytes(), text(100000)};
    int[] levels = {Deflater.NO_COMPRESSION, Deflater.DEFAULT_COMPRESSION, Deflater.DEFAULT_COMPRESSION};
    for (int type = 0; type < 3; type++) {
      byte[] packed = deflate(inputs[type], levels[type], true);
      assertEquals(type, (packed[0] >> 1) & 3, "block type of the sample");
      InflaterEngine engine = new InflaterEngine();
      engine.setInput(packed, 0, packed.length);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[777];
      for (int n; (n = engine.inflate(buf, 0, buf.length)) > 0; ) out.write(buf, 0, n);
      assertArrayEquals(inputs[type], out.toByteArray());
      assertEquals(true, engine.isFinished());
    }
  }

  @Test
  void bzip2GivenBySetInputDecodesWithNoInputSource() throws IOException {
    byte[] data = text(100000);
    ByteArrayOutputStream packed = new ByteArrayOutputStream();
    try (BZip2CompressorOutputStream bzip2 = new BZip2CompressorOutputStream(packed)) {
      bzip2.write(data);
    }
    InflaterStage stage = new InflaterStage();
    stage.setInput(packed.toByteArray(), 0, packed.size());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = stage.inflate(buf, 0, buf.length)) > 0; ) out.write(buf, 0, n);
    assertArrayEquals(data, out.toByteArray());
  }

  @Test
  void zlibStreamInflatesInSmallPiecesAndChecksItsTrailer() throws IOException {
    byte[] data = text(50000);
    byte[] zlib = deflate(data, 6, false);
    assertArrayEquals(data, readAll(new ZlibInputStream(trickle(zlib))));

    byte[] badSum = zlib.clone();
    badSum[badSum.length - 1] ^= 1;
    ErrorFormatter e = assertThrows(ErrorFormatter.class, () -> readAll(new ZlibInputStream(new ByteArrayInputStream(badSum))));
    assertEquals(127, e.getCode());

    byte[] badBody = zlib.clone();
    badBody[zlib.length / 2] ^= 0x55;
    assertThrows(ErrorFormatter.class, () -> readAll(new ZlibInputStream(new ByteArrayInputStream(badBody))));
    byte[] cut = java.util.Arrays.copyOf(zlib, zlib.length / 2);
    assertEquals(150, assertThrows(ErrorFormatter.class, () -> readAll(new ZlibInputStream(new ByteArrayInputStream(cut)))).getCode());
    assertThrows(IOException.class, () -> new ZlibInputStream(new ByteArrayInputStream(new byte[] {0x78, 0x00})));
  }

  @Test
  void zlibOutputIsReadBackByTheJdkInflater() throws Exception {
    byte[] data = text(80000);
    ByteArrayOutputStream sink = new ByteArrayOutputStream();
    try (ZlibOutputStream out = new ZlibOutputStream(sink)) {
      out.write(data, 0, 1234);
      out.write(data, 1234, data.length - 1234);
    }
    Inflater inflater = new Inflater();
    inflater.setInput(sink.toByteArray());
    byte[] back = new byte[data.length + 10];
    assertEquals(data.length, inflater.inflate(back));
    assertEquals(true, inflater.finished());
    assertArrayEquals(data, java.util.Arrays.copyOf(back, data.length));
  }
}
