package SelteVia;

/** Checks of the evaluator's own invariants. */
public class Assert {
  public static void isTrue(boolean condition) {
    if (!condition)
      throw new IllegalStateException("Assertion failed.");
  }
}
