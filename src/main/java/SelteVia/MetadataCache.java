package SelteVia;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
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

  /**
   * Opens the cache database the settings name: CacheDriver at CacheConnection, or a SQLite file at
   * CacheLocation. AutoCache and Offline need one (QueryCache reports a missing setting);
   * CacheMetadata uses one when it is named, else it keeps metadata in memory only. The cache logs
   * to the connection's log.
   */
  public void load() throws Exception {
    String driver = connection.getProperty("cachedriver");
    String url = connection.getProperty("cacheconnection");
    String location = connection.getProperty("cachelocation");
    if (StringUtil2.isNullOrEmpty(url) && !StringUtil2.isNullOrEmpty(location)) {
      url = "jdbc:sqlite:" + location;
      if (StringUtil2.isNullOrEmpty(driver))
        driver = SqliteDialect.DRIVER_CLASS_NAME;
    }
    boolean named = !StringUtil2.isNullOrEmpty(url) || !StringUtil2.isNullOrEmpty(driver);
    if (store == null && (connection.getBooleanProperty("autocache", false) || connection.getBooleanProperty("offline", false)
        || (named && connection.getBooleanProperty("cachemetadata", false)))) {
      store = new QueryCache(driver, url);
      store.listener = connection;
    }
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

  /** The cache database of the connection (see load), or null. */
  public QueryCache store;

  /** Keeps a table's columns in the asys_* tables of the cache database, once per table. */
  public void storeColumns(String catalog, String schema, String table, AttributeType[] tableColumns) throws Exception {
    if (!store.isSystemTablesPresent())
      store.createSystemTables();
    if (readColumns(table) == null)
      store.cacheTableMetadata(catalog, schema, table, false, new ColumnCollection(tableColumns));
  }

  /** A table's columns as the asys_* tables of the cache database hold them, or null when they hold none. */
  public AttributeType[] readColumns(String table) throws Exception {
    if (!store.isSystemTablesPresent())
      return null;
    List<QueryParameter> parameters = new ArrayList<QueryParameter>();
    parameters.add(new QueryParameter("@table", Types.VARCHAR, table));
    List<AttributeType> result = new ArrayList<AttributeType>();
    store.openConnection();
    try {
      ResultSet rs = store.executeQuery("SELECT c.ColumnName, c.Ordinal, c.DataType, c.IsNullable, t.CatalogName, t.SchemaName, k.ColumnId"
        + " FROM asys_tablecolumns c JOIN asys_tables t ON t.Id = c.TableName LEFT JOIN asys_constraintcolumns k ON k.ColumnId = c.Id"
        + " WHERE c.TableName = ? ORDER BY c.Ordinal", 0, parameters);
      while (rs.next())
        result.add(SqlTypes.createColumn(rs.getString(5), rs.getString(6), table, rs.getString(1), null, rs.getInt(2), rs.getString(3),
          rs.getString(7) != null, false, String.valueOf(rs.getInt(4) != 0), null, null, null, false, null, false, false, null, null));
      rs.close();
    } finally {
      store.releaseConnection();
    }
    return result.isEmpty() ? null : result.toArray(new AttributeType[0]);
  }
}
