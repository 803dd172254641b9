package SelteVia;

/** The kinds of joins between tables in a FROM clause. */
public enum JoinType {
  INNER, LEFT, RIGHT, FULL, CROSS, NATURAL, COMMA,
  /** The first table of a FROM, joined to nothing. */
  NONE
}
