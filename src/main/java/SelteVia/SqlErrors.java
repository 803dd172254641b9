package SelteVia;

/** The SQL parser's errors (see ErrorFactory). */
public class SqlErrors extends ErrorFactory {
  public static void raise(String code, String pattern) throws SqlException {
    throw newException(code, pattern);
  }
}
