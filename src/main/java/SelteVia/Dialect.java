package SelteVia;

/** The SQL handling of a connection (see SourceAdapter.createDialect). */
public interface Dialect {
}
