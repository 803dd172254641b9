package SelteVia;

/** Text helpers of the string functions. */
public class StringHelper {
  /**
   * The 0-based position of args[0] in text, searching from args[1] when given, as text; -1 when
   * it is not found.
   */
  public String indexOf(String text, String[] args) throws SqlException {
    int start = args.length > 1 && args[1] != null ? ValueConverter.toInt(args[1], 0) : 0;
    return String.valueOf(text.indexOf(args[0], Math.max(start, 0)));
  }
}
