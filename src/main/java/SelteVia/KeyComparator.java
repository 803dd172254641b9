package SelteVia;

import java.util.Comparator;

/** Orders names as SQL compares them: ignoring case. */
public class KeyComparator implements Comparator<String> {
  public int compare(String a, String b) {
    return String.CASE_INSENSITIVE_ORDER.compare(a, b);
  }
}
