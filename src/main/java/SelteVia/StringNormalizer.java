package SelteVia;

/** Puts names as written in SQL into the form the metadata uses. */
public class StringNormalizer {
  /** The name without surrounding blanks and without the quotes ([], "", ``) around it. */
  public static String normalize(String name) {
    String s = name.trim();
    if (s.length() >= 2) {
      char first = s.charAt(0), last = s.charAt(s.length() - 1);
      if ((first == '[' && last == ']') || (first == '"' && last == '"') || (first == '`' && last == '`'))
        s = s.substring(1, s.length() - 1);
    }
    return s;
  }
}
