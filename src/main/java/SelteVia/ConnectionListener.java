package SelteVia;

/** Receives the events of a connection (its cache and replication events). */
public interface ConnectionListener {
  /** A message of the cache while it caches a table. */
  default void log(int level, String message) throws SqlException {
  }

  /** Called before a row is inserted into the cache table. */
  default void beforeInsert(String table, RowCursor row) throws Exception {
  }

  default void beforeUpdate(String table, RowCursor row) throws Exception {
  }

  default void beforeSave(String table, RowCursor row) throws Exception {
  }

  /** Called when caching a query's rows into the table has ended, successfully or not. */
  default void cacheFinished(String table, boolean success) throws Exception {
  }

  // The replication events (see ReplicationLogger): a change set of rows written to or deleted from the cache.

  default void beginChangeSet(String changeSetId, boolean lastChangeSet) throws SqlException {
  }

  default void endChangeSet(String changeSetId, boolean commit) {
  }

  default void fireInsertOrUpdate(String tableName, CacheOperation op) throws Exception {
  }

  default void fireInsertOrUpdateAlt(String tableName, CacheOperation op) throws Exception {
  }

  default void fireDelete(String tableName, CacheOperation op) throws Exception {
  }

  default void fireInfo(int code, String message) throws SqlException {
  }
}
