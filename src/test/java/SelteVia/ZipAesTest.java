package SelteVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipAesTest {
  @TempDir File dir;

  static class Sink extends ByteArrayOutputStream implements ByteSink3 {
    public void setEnabled(boolean value) {}
    public void writeBytes(byte[] data, int offset, int length) { write(data, offset, length); }
    public void writeByte(int c) { write(c); }
    public void writeString(String s) {}
    public boolean isSupported(String s) { return true; }
    public boolean isEmpty() { return size() == 0; }
  }

  @Test
  void sevenZipDecryptsZipAesEntryDataWithThePasswordOnly() throws Exception {
    byte[] data = InflateTest.text(10007);
    Sink sink = new Sink();
    ZipAesOutputStream out = new ZipAesOutputStream(sink, 256, "s3cret".getBytes(StandardCharsets.UTF_8), new ZipAesKeys());
    out.writeBytes(data, 0, 10);
    out.writeBytes(data, 10, 40);
    out.writeByte(data[50]);
    out.writeBytes(data, 51, data.length - 51);
    out.finish();
    assertThrows(IOException.class, () -> out.writeByte(0));
    assertEquals(16 + 2 + 10, out.getByteCount());
    assertEquals(16 + 2 + data.length + 10, sink.size());

    // AE-1 extra field: vendor version 1, "AE", strength 3 (AES-256), actual method 0 (stored)
    byte[] extra = {0x01, (byte) 0x99, 7, 0, 1, 0, 'A', 'E', 3, 0, 0};
    File zip = PpmdTest.zip(dir, 99, sink.toByteArray(), data, extra, true);
    ByteArrayOutputStream plain = new ByteArrayOutputStream();
    assertEquals(0, PpmdTest.sevenZip(zip, "s3cret", plain));
    assertArrayEquals(data, plain.toByteArray());
    assertNotEquals(0, PpmdTest.sevenZip(zip, "secret", new ByteArrayOutputStream()));
    byte[] badTag = sink.toByteArray();
    badTag[badTag.length - 1] ^= 1;
    assertNotEquals(0, PpmdTest.sevenZip(PpmdTest.zip(dir, 99, badTag, data, extra, true), "s3cret", new ByteArrayOutputStream()));
  }
}
