package SelteVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import org.junit.jupiter.api.Test;

class RangeInputStreamTest {
  @Test
  void rangeIsReadAfterShortSkipsAndASkipPastTheEndFails() throws IOException {
    ByteArrayInputStream source = new ByteArrayInputStream("0123456789".getBytes()) {
      @Override
      public synchronized long skip(long n) {
        return super.skip(Math.min(n, 1)); // a legal short skip, as network streams give
      }
    };
    assertArrayEquals("456".getBytes(), new RangeInputStream(source, 4, 3, true).readAllBytes());
    source.reset();
    assertArrayEquals("456".getBytes(), new RangeInputStream2(source, 4, 3, true).readAllBytes());
    RangeInputStream past = new RangeInputStream(new ByteArrayInputStream(new byte[3]), 5, 1, true);
    assertThrows(IOException.class, past::read);
  }
}
