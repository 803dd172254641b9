package SelteVia;

/** Receives the rows an operation pushes, one at a time (GoogleBigQueryAdo for its adapters, a session's callback). */
public interface RowListener {
  void processRow(Column row) throws CacheException;
}
