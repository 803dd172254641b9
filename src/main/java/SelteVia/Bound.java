package SelteVia;

/** A bound of a range of key values a column is filtered or sorted by. */
public class Bound {
}
