package SelteVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.CRC32;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PpmdTest {
  @TempDir File dir;

  /** A zip holding one entry whose data is already compressed (and maybe encrypted). */
  static File zip(File dir, int method, byte[] raw, byte[] plain, byte[] extra, boolean encrypted) throws IOException {
    File file = new File(dir, "t" + method + ".zip");
    try (ZipArchiveOutputStream zip = new ZipArchiveOutputStream(file)) {
      ZipArchiveEntry entry = new ZipArchiveEntry("data.txt");
      CRC32 crc = new CRC32();
      crc.update(plain);
      entry.setMethod(method);
      entry.setSize(plain.length);
      entry.setCompressedSize(raw.length);
      entry.setCrc(crc.getValue());
      if (extra != null) entry.setExtra(extra);
      zip.addRawArchiveEntry(entry, new ByteArrayInputStream(raw));
    }
    if (encrypted) { // the writer keeps its own flags: set bit 0 in the local and central headers
      byte[] bytes = Files.readAllBytes(file.toPath());
      bytes[6] |= 1;
      for (int i = bytes.length - 4; i > 0; i--) {
        if (bytes[i] == 'P' && bytes[i + 1] == 'K' && bytes[i + 2] == 1 && bytes[i + 3] == 2) bytes[i + 8] |= 1;
      }
      Files.write(file.toPath(), bytes);
    }
    return file;
  }

  /** Runs Debian's 7-Zip (7zz) on the zip; returns its exit code and puts the extracted entry in out. */
  static int sevenZip(File zip, String password, ByteArrayOutputStream out) throws Exception {
    Process p = new ProcessBuilder("7zz", "x", "-so", "-p" + password, zip.getPath()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    p.getInputStream().transferTo(out);
    return p.waitFor();
  }

  static byte[] ppmd(byte[] data, int order, int memoryMB) {
    PpmdOutputStream encoder = new PpmdOutputStream(order, memoryMB);
    ByteArrayOutputStream packed = new ByteArrayOutputStream();
    byte[] out = new byte[1 << 20];
    for (int off = 0; off < data.length; off += 50000) {
      encoder.setInput(data, off, Math.min(50000, data.length - off));
      packed.write(out, 0, encoder.encode(out, 0, out.length));
    }
    encoder.finish();
    packed.write(out, 0, encoder.encode(out, 0, out.length));
    assertEquals(0, encoder.encode(out, 0, out.length));
    return packed.toByteArray();
  }

  @Test
  void ppmdDataIsRestoredBySevenZipAlsoWhenTheModelRunsOutOfMemory() throws Exception {
    byte[] noise = new byte[200000];
    new java.util.Random(7).nextBytes(noise);
    byte[][] inputs = {InflateTest.text(300000), java.util.Arrays.copyOf(InflateTest.text(400000), 600000)};
    System.arraycopy(noise, 0, inputs[1], 400000, noise.length);
    int[][] orderAndMemory = {{6, 16}, {16, 1}};
    for (int i = 0; i < 2; i++) {
      byte[] packed = ppmd(inputs[i], orderAndMemory[i][0], orderAndMemory[i][1]);
      assertEquals((orderAndMemory[i][0] - 1) | (orderAndMemory[i][1] - 1) << 4, (packed[0] & 0xFF) | (packed[1] & 0xFF) << 8);
      ByteArrayOutputStream restored = new ByteArrayOutputStream();
      assertEquals(0, sevenZip(zip(dir, 98, packed, inputs[i], null, false), "", restored));
      assertArrayEquals(inputs[i], restored.toByteArray());
    }
  }

  @Test
  void finishedStreamComesOutWholeInSmallReads() {
    byte[] data = InflateTest.text(300000);
    PpmdOutputStream encoder = new PpmdOutputStream(6, 16);
    encoder.setInput(data, 0, data.length);
    encoder.finish();
    ByteArrayOutputStream drained = new ByteArrayOutputStream();
    byte[] out = new byte[1000];
    for (int n; (n = encoder.encode(out, 0, out.length)) > 0; ) drained.write(out, 0, n);
    assertArrayEquals(ppmd(data, 6, 16), drained.toByteArray());
  }
}
