package SelteVia;

import java.io.File;
import java.util.Hashtable;

/** The tables, views and columns a connection has already listed, by name (ignoring case); dropped when a property changes. */
public class MetadataCache {
  private static final Hashtable<String, Object> locks = new Hashtable<String, Object>();

  private final GoogleBigQueryConnectionBase connection;
  private final Hashtable<String, AttributeType[]> columns = new Hashtable<String, AttributeType[]>();
  private final Hashtable<String, TableInfo> tables = new Hashtable<String, TableInfo>();
  private boolean valid;

  public MetadataCache(GoogleBigQueryConnectionBase connection) {
    this.connection = connection;
  }

  public static synchronized Object getLock(String table) {
    String key = String.valueOf(table).toLowerCase();
    Object lock = locks.get(key);
    if (lock == null) {
      lock = new Object();
      locks.put(key, lock);
    }
    return lock;
  }

  public void load() {
  }

  public void complete() {
  }

  public void setValid(boolean valid) {
    this.valid = valid;
  }

  /** Forgets what was cached while the connection's properties have changed since. */
  public void refresh() {
    if (!valid) {
      clear();
      valid = true;
    }
  }

  public void clear() {
    columns.clear();
    tables.clear();
  }

  public AttributeType[] getColumns(String table) {
    return columns.get(String.valueOf(table).toLowerCase());
  }

  public void putColumns(String table, AttributeType[] cols) {
    columns.put(String.valueOf(table).toLowerCase(), cols);
  }

  public TableInfo getTable(String name, ObjectType type) {
    return tables.get(type + ":" + String.valueOf(name).toLowerCase());
  }

  public void putTable(String name, TableInfo table, ObjectType type) {
    tables.put(type + ":" + String.valueOf(name).toLowerCase(), table);
  }

  /** The directory of the cache: the working directory of the process. */
  public String getDirectory() throws Exception {
    return new File(".").getCanonicalPath();
  }
}
