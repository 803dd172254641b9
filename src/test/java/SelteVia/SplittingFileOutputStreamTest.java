package SelteVia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** SplittingFileOutputStream: output cut into files of a split size, numbered at the name's '?' marks. */
class SplittingFileOutputStreamTest {
  @Test
  void aNameWithoutQuestionMarksKeepsEveryByteInOneFile() throws Exception {
    Path file = Files.createTempDirectory("split").resolve("out.bin");
    SplittingFileOutputStream out = new SplittingFileOutputStream(file.toString(), 4, true);
    out.write("abcdefghij".getBytes(StandardCharsets.US_ASCII));
    out.close();
    assertEquals("abcdefghij", Files.readString(file));
  }
}
