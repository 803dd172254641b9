package SelteVia;

import java.util.Hashtable;
import java.util.List;

/**
 * Reads settings strings such as a connection string: "name=value" pairs separated by ';', a
 * value optionally quoted with " or ' (a doubled quote stands for itself).
 */
public class SettingsParser {
  public static Hashtable parseSettings(String settings) throws SqlException {
    return parse(settings);
  }

  public static Hashtable<String, String> parse(String settings) throws SqlException {
    Hashtable<String, String> result = new Hashtable<String, String>();
    if (settings == null)
      return result;
    int i = 0, n = settings.length();
    while (i < n) {
      int eq = settings.indexOf('=', i);
      int semi = settings.indexOf(';', i);
      if (eq < 0 || (semi >= 0 && semi < eq)) {
        String rest = (semi < 0 ? settings.substring(i) : settings.substring(i, semi)).trim();
        if (rest.length() > 0)
          throw ErrorFactory2.create("SettingsParser", "The setting [{0}] has no value.", new Object[] {rest});
        i = semi < 0 ? n : semi + 1;
        continue;
      }
      String key = settings.substring(i, eq).trim();
      i = eq + 1;
      while (i < n && settings.charAt(i) == ' ')
        i++;
      StringBuilder value = new StringBuilder();
      if (i < n && (settings.charAt(i) == '"' || settings.charAt(i) == '\'')) {
        char quote = settings.charAt(i++);
        while (true) {
          if (i >= n)
            throw ErrorFactory2.create("SettingsParser", "The value of the setting [{0}] has no closing quote.", new Object[] {key});
          char c = settings.charAt(i++);
          if (c == quote) {
            if (i < n && settings.charAt(i) == quote) {
              value.append(quote);
              i++;
            } else
              break;
          } else
            value.append(c);
        }
        int end = settings.indexOf(';', i);
        i = end < 0 ? n : end + 1;
      } else {
        int end = settings.indexOf(';', i);
        value.append(end < 0 ? settings.substring(i) : settings.substring(i, end));
        i = end < 0 ? n : end + 1;
      }
      if (key.length() > 0)
        result.put(key, value.toString());
    }
    return result;
  }

  public static int parseInteger(String value) throws SqlException {
    try {
      return Integer.parseInt(value.trim());
    } catch (Exception e) {
      throw ErrorFactory2.create("SettingsParser", "The value [{0}] is not an integer.", new Object[] {value});
    }
  }

  /** Dates given as text in a parameter are read in the preferred formats; none are set for this provider. */
  public static void applyFormats(QueryHandle query, List<QueryParameter> parameters, String[] formats) {
  }

  /** The parameter of that name (ignoring case and a leading @), or null. */
  public static ParameterItem findParameter(java.util.List<? extends ParameterItem> parameters, String name) {
    if (parameters == null || name == null)
      return null;
    String wanted = name.startsWith("@") ? name.substring(1) : name;
    for (ParameterItem parameter : parameters) {
      String n = parameter.getName() == null ? "" : parameter.getName();
      if ((n.startsWith("@") ? n.substring(1) : n).equalsIgnoreCase(wanted))
        return parameter;
    }
    return null;
  }

  /** True for a number value (FormulaResolver types literals by it). */
  public static boolean isNumeric(Object value) {
    return value instanceof Number;
  }
}
