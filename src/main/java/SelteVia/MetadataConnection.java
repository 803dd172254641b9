package SelteVia;

/** A connection as the metadata and cache code sees it: its schema listings, log and functions. */
public interface MetadataConnection {
  TableInfo[] fetchTables(String catalog, String schema) throws Exception;

  TableInfo[] fetchViews(String catalog, String schema) throws Exception;

  AttributeType[] getColumns(String catalog, String schema, String table) throws Exception;

  ProcedureInfo[] getProcedures(String catalog, String schema) throws Exception;

  ProcedureParameterInfo[] getProcedureParameterRows(String catalog, String schema, String procedure) throws Exception;

  void log(String message, int level);

  void addFunction(FunctionDefinition functionDefinition);

  FunctionDefinition getFunction(String functionName) throws Exception;
}
