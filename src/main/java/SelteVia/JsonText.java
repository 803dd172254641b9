package SelteVia;

/** JSON text helpers of the response writers: string escaping and boolean literals. */
public class JsonText extends StringUtil2 {
  /** The text of a JSON string literal without its quotes. */
  public static String escape(String value) {
    if (value == null)
      return "";
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      if (ch == '"' || ch == '\\')
        sb.append('\\').append(ch);
      else if (ch == '\n')
        sb.append("\\n");
      else if (ch == '\r')
        sb.append("\\r");
      else if (ch == '\t')
        sb.append("\\t");
      else if (ch < ' ')
        sb.append(String.format("\\u%04x", (int)ch));
      else
        sb.append(ch);
    }
    return sb.toString();
  }

  /** "true" or "false" for a boolean text ("1", "yes" ... are true). */
  public static String formatBoolean(String value) {
    return parseBoolean(value, false) ? "true" : "false";
  }
}
