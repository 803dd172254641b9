package SelteVia;

import java.util.Vector;

/**
 * Collects the values the JSON aggregate functions work on: the elements of a JSON array given as
 * the first value (quotes removed), or the value itself when it is not an array.
 */
public class JsonValues {
  public static Vector collect(String[] values) {
    Vector result = new Vector();
    String json = values.length > 0 && values[0] != null ? values[0].trim() : "";
    if (!json.startsWith("[")) {
      if (json.length() > 0)
        result.add(json);
      return result;
    }
    StringBuilder item = new StringBuilder();
    boolean quoted = false;
    for (int i = 1; i < json.length(); i++) {
      char c = json.charAt(i);
      if (c == '"') {
        quoted = !quoted;
      } else if (!quoted && (c == ',' || c == ']')) {
        if (c == ',' || result.size() > 0 || json.substring(1, i).trim().length() > 0)
          result.add(item.toString().trim());
        item.setLength(0);
      } else {
        item.append(c);
      }
    }
    return result;
  }
}
