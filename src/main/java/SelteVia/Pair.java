package SelteVia;

/** Two values kept together (see KeyValuePair, ObjectPair). */
public class Pair {
  private final Object first;
  private final Object second;

  public Pair(Object first, Object second) {
    this.first = first;
    this.second = second;
  }
}
