package SelteVia;

import java.util.Comparator;

/** Orders names as SQL compares them: ignoring case; no name (a NULL literal column's) first. */
public class KeyComparator implements Comparator<String> {
  public int compare(String a, String b) {
    return Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER).compare(a, b);
  }
}
