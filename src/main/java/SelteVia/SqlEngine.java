package SelteVia;

import java.util.List;

/** What a connection runs on: connect, schema listings, statements and transactions. */
public interface SqlEngine {
  void setConnection(ConnectionPropertyStore connection);

  void connect() throws Exception;

  void connectPooled() throws Exception;

  void testConnection() throws Exception;

  void disconnect() throws Exception;

  void flush() throws Exception;

  String[] getCatalogs() throws Exception;

  SchemaInfo[] getSchemas(String catalog) throws Exception;

  TableInfo[] getTables(String catalog, String schema) throws Exception;

  TableInfo[] getViews(String catalog, String schema) throws Exception;

  AttributeType[] getColumns(String catalog, String schema, String table) throws Exception;

  ProcedureInfo[] getProcedures(String catalog, String schema) throws Exception;

  ProcedureParameterInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception;

  RowCursor executeStatement(TableDescriptor rsd, List<QueryParameter> parameters, int maxRows) throws Exception;

  boolean getAutoCommit() throws Exception;

  void setAutoCommit(boolean enable) throws Exception;

  void beginTransaction() throws Exception;

  void commit() throws Exception;

  void rollback() throws Exception;

  int getTransactionIsolation() throws Exception;

  void setTransactionIsolation(int level) throws Exception;
}
