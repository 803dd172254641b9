package SelteVia;

import java.util.List;

/** An engine whose schema listings are kept in the connection's metadata cache (CacheMetadata). */
public class CachingSqlEngine implements SqlEngine {
  private final GoogleBigQueryConnectionBase connection;
  private final SqlEngine engine;

  public CachingSqlEngine(SqlEngine engine) {
    this(null, engine);
  }

  public CachingSqlEngine(GoogleBigQueryConnectionBase connection, SqlEngine engine) {
    this.connection = connection;
    this.engine = engine;
  }

  public void setConnection(ConnectionPropertyStore connection) {
    engine.setConnection(connection);
  }

  public void connect() throws Exception {
    engine.connect();
  }

  public void connectPooled() throws Exception {
    engine.connectPooled();
  }

  public void testConnection() throws Exception {
    engine.testConnection();
  }

  public void disconnect() throws Exception {
    engine.disconnect();
  }

  public void flush() throws Exception {
    engine.flush();
  }

  public String[] getCatalogs() throws Exception {
    return engine.getCatalogs();
  }

  public SchemaInfo[] getSchemas(String catalog) throws Exception {
    return engine.getSchemas(catalog);
  }

  public TableInfo[] getTables(String catalog, String schema) throws Exception {
    return engine.getTables(catalog, schema);
  }

  public TableInfo[] getViews(String catalog, String schema) throws Exception {
    return engine.getViews(catalog, schema);
  }

  /** Columns come from the connection's metadata cache when it holds the table. */
  public AttributeType[] getColumns(String catalog, String schema, String table) throws Exception {
    AttributeType[] columns = connection == null ? null : connection.getMetadataCache().getColumns(table);
    if (columns == null) {
      columns = engine.getColumns(catalog, schema, table);
      if (connection != null)
        connection.getMetadataCache().putColumns(table, columns);
    }
    return columns;
  }

  public ProcedureInfo[] getProcedures(String catalog, String schema) throws Exception {
    return engine.getProcedures(catalog, schema);
  }

  public ProcedureParameterInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception {
    return engine.getProcedureColumns(catalog, schema, procedure);
  }

  public RowCursor executeStatement(TableDescriptor rsd, List<QueryParameter> parameters, int maxRows) throws Exception {
    return engine.executeStatement(rsd, parameters, maxRows);
  }

  public boolean getAutoCommit() throws Exception {
    return engine.getAutoCommit();
  }

  public void setAutoCommit(boolean enable) throws Exception {
    engine.setAutoCommit(enable);
  }

  public void beginTransaction() throws Exception {
    engine.beginTransaction();
  }

  public void commit() throws Exception {
    engine.commit();
  }

  public void rollback() throws Exception {
    engine.rollback();
  }

  public int getTransactionIsolation() throws Exception {
    return engine.getTransactionIsolation();
  }

  public void setTransactionIsolation(int level) throws Exception {
    engine.setTransactionIsolation(level);
  }
}
