package SelteVia;

import java.security.SecureRandom;

/** Random bytes for keys and IVs; RandomSource is this class too. */
public class RandomBytes {
  private static final SecureRandom RANDOM = new SecureRandom();

  public static byte[] generate(int count) {
    byte[] b = new byte[count];
    RANDOM.nextBytes(b);
    return b;
  }

  public static byte[] next(int count) {
    return generate(count);
  }
}
