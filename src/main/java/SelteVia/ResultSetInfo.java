package SelteVia;

/** A statement yielding a result table (see CacheTable) under the name most callers use. */
public abstract class ResultSetInfo extends CacheTable {
  protected ResultSetInfo(ConnectionContext context) {
    super(context);
  }
}
