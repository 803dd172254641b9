/*
 * Translates and formats message text using static language state shared by all callers.
 * setLanguage picks the catalog language. localize translates through a catalog when the language
 * is not English, then fills MessageFormat placeholders. The createError methods wrap the
 * resulting text in a SqlException.
 */
package SelteVia;

import java.text.MessageFormat;
import java.util.Locale;

public class LocalizedMessages
{
  public static String ENGLISH_CODE = "en";
  public static String JAPANESE_CODE = "jp";
  private static String currentLanguage = ENGLISH_CODE;

  private static Locale messageLocale = Locale.ENGLISH;

  public static void setLanguage(String language)
  {
    synchronized (LocalizedMessages.class) {
      currentLanguage = language;
      // Only "jp" changes the locale; any other language leaves the formatting locale as it was.
      if (currentLanguage.equals("jp"))
        messageLocale = Locale.JAPANESE;
    }
  }

  private static String formatPattern(String pattern, Object[] args)
  {
    String result = "";
    if (!StringUtil2.isNullOrEmpty(pattern)) {
      // escape single quotes so MessageFormat keeps them literally
      pattern = pattern.replaceAll("'", "''");
      // For pattern "can't {0}" and args {"x"}, the escaped pattern "can''t {0}" formats to "can't
      // x"; a null or empty pattern yields "".
      result = new MessageFormat(pattern, messageLocale).format(args);
    }
    return result;
  }

  public static String localize(MessageCatalog catalog, String message, Object[] args)
  {
    String result = message;
    if ((catalog != null) && (!currentLanguage.equals(ENGLISH_CODE))) {
      result = catalog.translate(currentLanguage, result);
    }
    // args must not be null; with an empty array the text is returned unformatted, so its quotes
    // are not escaped.
    if (args.length > 0) {
      result = formatPattern(result, args);
    }

    return result;
  }

  public static SqlException createError(MessageCatalog catalog, String code, String message, Object[] args)
  {
    return createErrorWithCause(catalog, code, message, null, args);
  }

  public static SqlException createErrorWithCause(MessageCatalog catalog, String code, String message, Throwable cause, Object[] args)
  {
    String text = localize(catalog, message, args);
    SqlException error = new SqlException(code, text, cause);
    // The stack trace of the cause is stored as details only when a cause is given.
    if (cause != null) {
      error.setDetails(StringUtil2.stackTraceOf(cause));
    }
    return error;
  }
}
