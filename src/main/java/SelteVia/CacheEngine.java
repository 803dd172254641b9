package SelteVia;

import java.util.List;

/** The engine over the cache database as QueryConnection serves it: catalog lookups, and queries translated for the cache. */
public interface CacheEngine {
  ServerInfo getServerInfo();

  void setStatement(Statement statement);

  Statement getStatement();

  void setConnection(ConnectionPropertyStore connection);

  boolean isConnected() throws Exception;

  void setReadOnly(boolean readOnly) throws Exception;

  void open() throws Exception;

  void close() throws Exception;

  void flush() throws Exception;

  int getCount() throws Exception;

  void setIsolationLevel(int isolationLevel) throws Exception;

  String[] getCatalogNames() throws Exception;

  SchemaInfo[] getSchemas(String catalogName) throws Exception;

  TableInfo[] getTables(String schemaName, String tableSpec) throws Exception;

  TableInfo[] getViews(String schemaName, String viewSpec) throws Exception;

  ColumnDefinition[] getColumns(String schemaName, String catalogName, String objectName) throws Exception;

  ProcedureInfo[] getProcedures(String schema, String procedureSpec) throws Exception;

  ProcedureParameterInfo[] getProcedureParameters(String schemaName, String procName, String paramSpec) throws Exception;

  RowCursor query(TableDescriptor td) throws Exception;

  RowCursor executeQuery(TableDescriptor td, List<QueryParameter> parameters, int count) throws Exception;

  void reset() throws Exception;

  void openConnection() throws Exception;

  void releaseConnection() throws Exception;
}
