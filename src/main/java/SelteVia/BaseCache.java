package SelteVia;

/** The base of the caches of query results (see ResultCacheBase). */
public class BaseCache {
  /** The rows kept for the query; this base keeps none, so the query is run. */
  public RowCursor fetch(PreparedQuery query) throws Exception {
    throw ErrorFactory.create("CacheException", ErrorFactory.localize("No results are kept for [{0}].", query.getQueryHandle().getText()), null);
  }
}
