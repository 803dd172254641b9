package SelteVia;

/** The string comparisons of the SQL evaluator (see StringUtil2). */
public class Comparator2 extends StringUtil2 {
  public static boolean textEquals(String a, String b) {
    return equalsIgnoreCase(a, b);
  }
}
