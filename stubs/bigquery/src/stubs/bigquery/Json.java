package stubs.bigquery;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for Google BigQuery REST v2 and Google's OAuth token endpoint (tests and
 * by-hand runs only): a small JSON reader (objects keep their key order; numbers become Long or
 * Double; single-quoted strings are also read, for readable seed data) and writer.
 */
final class Json {
  /** Text written as it is, e.g. a row already rendered in Google's f/v shape. */
  record Raw(String json) {}

  private final String text;
  private int pos;

  private Json(String text) {
    this.text = text;
  }

  static Object parse(String text) {
    Json json = new Json(text);
    Object value = json.value();
    if (json.skip() < text.length())
      throw json.fail("end of input");
    return value;
  }

  private int skip() {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
      pos++;
    return pos;
  }

  private IllegalArgumentException fail(String expected) {
    return new IllegalArgumentException("Parse error: expected " + expected + " at position " + pos + ".");
  }

  private Object value() {
    if (skip() >= text.length())
      throw fail("a value");
    char c = text.charAt(pos);
    if (c == '{') {
      Map<String, Object> map = new LinkedHashMap<>();
      pos++;
      if (skip() < text.length() && text.charAt(pos) == '}') {
        pos++;
        return map;
      }
      do {
        skip();
        String key = string();
        if (skip() >= text.length() || text.charAt(pos++) != ':')
          throw fail("':'");
        map.put(key, value());
      } while (next('}'));
      return map;
    }
    if (c == '[') {
      List<Object> list = new ArrayList<>();
      pos++;
      if (skip() < text.length() && text.charAt(pos) == ']') {
        pos++;
        return list;
      }
      do {
        list.add(value());
      } while (next(']'));
      return list;
    }
    if (c == '"' || c == '\'')
      return string();
    int start = pos;
    while (pos < text.length() && "{}[],:\"' \t\r\n".indexOf(text.charAt(pos)) < 0)
      pos++;
    String word = text.substring(start, pos);
    switch (word) {
      case "true": return Boolean.TRUE;
      case "false": return Boolean.FALSE;
      case "null": return null;
      default:
        try {
          return word.matches("-?[0-9]+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
        } catch (NumberFormatException e) {
          pos = start;
          throw fail("a value");
        }
    }
  }

  /** After a member or element: true on ',', false on the closing character. */
  private boolean next(char close) {
    if (skip() < text.length()) {
      char c = text.charAt(pos++);
      if (c == ',')
        return true;
      if (c == close)
        return false;
    }
    throw fail("',' or '" + close + "'");
  }

  private String string() {
    char quote = pos < text.length() ? text.charAt(pos) : 0;
    if (quote != '"' && quote != '\'')
      throw fail("a string");
    StringBuilder sb = new StringBuilder();
    for (pos++; pos < text.length(); pos++) {
      char c = text.charAt(pos);
      if (c == quote) {
        pos++;
        return sb.toString();
      }
      if (c == '\\' && pos + 1 < text.length()) {
        c = text.charAt(++pos);
        switch (c) {
          case 'n': sb.append('\n'); break;
          case 't': sb.append('\t'); break;
          case 'r': sb.append('\r'); break;
          case 'b': sb.append('\b'); break;
          case 'f': sb.append('\f'); break;
          case 'u': sb.append((char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16)); pos += 4; break;
          default: sb.append(c);
        }
      } else {
        sb.append(c);
      }
    }
    throw fail("closing quote");
  }

  static String write(Object value) {
    StringBuilder sb = new StringBuilder();
    write(sb, value);
    return sb.toString();
  }

  private static void write(StringBuilder sb, Object value) {
    if (value == null) {
      sb.append("null");
    } else if (value instanceof Raw raw) {
      sb.append(raw.json());
    } else if (value instanceof Map<?, ?> map) {
      sb.append('{');
      String sep = "";
      for (Map.Entry<?, ?> e : map.entrySet()) {
        sb.append(sep);
        quote(sb, String.valueOf(e.getKey()));
        sb.append(':');
        write(sb, e.getValue());
        sep = ",";
      }
      sb.append('}');
    } else if (value instanceof List<?> list) {
      sb.append('[');
      for (int i = 0; i < list.size(); i++) {
        if (i > 0)
          sb.append(',');
        write(sb, list.get(i));
      }
      sb.append(']');
    } else if (value instanceof Number || value instanceof Boolean) {
      sb.append(value);
    } else {
      quote(sb, value.toString());
    }
  }

  private static void quote(StringBuilder sb, String s) {
    sb.append('"');
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        default:
          if (c < 0x20)
            sb.append(String.format("\\u%04x", (int) c));
          else
            sb.append(c);
      }
    }
    sb.append('"');
  }

  /** An ordered object from alternating keys and values; null values are left out. */
  static Map<String, Object> object(Object... keysAndValues) {
    Map<String, Object> map = new LinkedHashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2)
      if (keysAndValues[i + 1] != null)
        map.put((String) keysAndValues[i], keysAndValues[i + 1]);
    return map;
  }

  /** Follows a path of object keys; null when any step is missing. */
  static Object get(Object json, String... path) {
    for (String key : path)
      json = json instanceof Map<?, ?> map ? map.get(key) : null;
    return json;
  }

  static String text(Object json, String... path) {
    Object value = get(json, path);
    return value == null ? null : value.toString();
  }
}
