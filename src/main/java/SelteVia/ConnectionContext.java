package SelteVia;

/** The connection a statement is parsed and run for. */
public interface ConnectionContext {
}
