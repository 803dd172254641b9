package SelteVia;

/**
 * Localised messages and coded errors through the error catalog (ErrorMessageCatalog and
 * LocalizedMessages). ErrorFactory2, Messages, FunctionErrors and SqlErrors are this factory under
 * the names their parts use.
 */
public class ErrorFactory {
  private static final Object[] NO_ARGS = new Object[0];

  public static String localize(String pattern, Object... args) {
    return LocalizedMessages.localize(ErrorMessageCatalog.INSTANCE, pattern, args == null ? NO_ARGS : args);
  }

  public static String format(String pattern, Object... args) {
    return localize(pattern, args);
  }

  public static String formatMessage(String pattern, Object... args) {
    return localize(pattern, args);
  }

  public static String text(String pattern) {
    return localize(pattern);
  }

  public static String translate(String pattern) {
    return localize(pattern);
  }

  public static String get(String pattern) {
    return localize(pattern);
  }

  public static SqlException create(String code, String pattern, Object[] args) {
    return LocalizedMessages.createError(ErrorMessageCatalog.INSTANCE, code, pattern, args == null ? NO_ARGS : args);
  }

  public static SqlException createException(String code, String pattern, Object[] args) {
    return create(code, pattern, args);
  }

  public static SqlException newException(String code, String pattern) {
    return create(code, pattern, NO_ARGS);
  }

  public static SqlException newException(String code, String pattern, Object[] args) {
    return create(code, pattern, args);
  }
}
