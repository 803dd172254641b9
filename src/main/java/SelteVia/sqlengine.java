package SelteVia;

/** The SQL engine under the lower-case name the clause resolver passes on to subqueries. */
public interface sqlengine extends SqlEngine {
}
