package SelteVia;

/** The random bytes (see RandomBytes) under the name this spec gives them. */
public class RandomSource extends RandomBytes {
  public static byte[] randomBytes(int count) {
    return generate(count);
  }
}
