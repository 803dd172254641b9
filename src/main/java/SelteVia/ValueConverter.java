package SelteVia;

/**
 * Converts function argument values: a null gives the fallback, a value that does not convert
 * raises an error.
 */
public class ValueConverter {
  public static String toText(Object value, String fallback) {
    if (value == null)
      return fallback;
    if (value instanceof Double || value instanceof Float) {
      double d = ((Number) value).doubleValue();
      if (d == Math.rint(d) && !Double.isInfinite(d))
        return String.valueOf((long) d);
    }
    return value.toString();
  }

  public static String asString(Object value, String fallback) {
    return toText(value, fallback);
  }

  public static double toDouble(Object value, double fallback) throws SqlException {
    if (value == null)
      return fallback;
    if (value instanceof Number)
      return ((Number) value).doubleValue();
    try {
      return Double.parseDouble(value.toString().trim());
    } catch (NumberFormatException e) {
      throw ErrorFactory.create("Function", ErrorFactory.localize("The value {0} is not a numeric.", value), null);
    }
  }

  public static double asDouble(Object value, double fallback) throws SqlException {
    return toDouble(value, fallback);
  }

  public static int toInt(Object value, int fallback) throws SqlException {
    if (value == null)
      return fallback;
    if (value instanceof Number)
      return ((Number) value).intValue();
    return (int) toDouble(value, fallback);
  }

  /** A whole number in the int range gives an Integer, else a Double. */
  public static Number toNumber(Object value, int fallback) throws SqlException {
    double d = toDouble(value, fallback);
    return d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE
        ? (Number) Integer.valueOf((int) d) : (Number) Double.valueOf(d);
  }

  public static DateTimeValue toDateTime(Object value, DateTimeValue fallback) throws SqlException {
    if (value == null)
      return fallback;
    if (value instanceof DateTimeValue)
      return (DateTimeValue) value;
    return DateTimeValue.parse(value.toString());
  }

  public static String toText(Object value) {
    return toText(value, null);
  }

  /** Text read as the Java value of a java.sql.Types type, as TypeOptions converts it. */
  public static Object convert(String text, int type, int options) throws SqlException {
    return TypeOptions.instance.convert(text, type, options);
  }
}
