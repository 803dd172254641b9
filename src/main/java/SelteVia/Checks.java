package SelteVia;

/** The checks of the clause resolver, under the names it uses (see Assert). */
public class Checks extends Assert {
  public static void require(boolean condition) {
    isTrue(condition);
  }

  public static void requireWithMessage(boolean condition, String message) {
    if (!condition)
      throw new IllegalStateException(message);
  }
}
