package SelteVia;

/**
 * Normalises command-line option names: "-h" and "--help" become "h" and "help".
 */
public class OptionNames {
  public static String normalize(String name) {
    if (name == null) {
      return null;
    }
    int i = 0;
    while (i < name.length() && name.charAt(i) == '-') {
      i++;
    }
    return name.substring(i);
  }
}
