package SelteVia;

/** A result a ResultFactory makes for a query identifier. */
public interface QueryResult {
}
