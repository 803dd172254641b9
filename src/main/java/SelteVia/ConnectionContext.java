package SelteVia;

/** The connection a statement is parsed and run for. */
public interface ConnectionContext {
  /** The connection of that name ("": the statement's own); a parse context has none. */
  default GoogleBigQueryConnectionBase getConnection(String name) {
    return null;
  }
}
