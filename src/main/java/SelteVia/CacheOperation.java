package SelteVia;

/** A row the cache writes or deletes, as its listeners read it: the columns and their values by position (ReplicationLogger). */
public interface CacheOperation extends RowCursor {
  default int getColumnCount() throws Exception {
    return getColumns().length;
  }

  default Object getValue(int index) throws Exception {
    return getObject(index);
  }
}
