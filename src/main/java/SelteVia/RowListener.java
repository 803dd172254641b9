package SelteVia;

/** Receives the rows a script run returns, one at a time. */
public interface RowListener {
  void processRow(Column row) throws CacheException;
}
