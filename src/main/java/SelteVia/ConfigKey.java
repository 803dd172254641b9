package SelteVia;

/** Names of the provider settings (Provider.settings, DriverRegistry.settings). */
public interface ConfigKey {
  String CatalogProperty = "CatalogProperty";
  String SchemaProperty = "SchemaProperty";
  String SupportsMultipleCatalogs = "SupportsMultipleCatalogs";
  String SupportsMultipleSchemas = "SupportsMultipleSchemas";
  String AllowMultipleSchemas = "AllowMultipleSchemas";
  String IdentifierOpenQuote = "IdentifierOpenQuote";
  String IdentifierCloseQuote = "IdentifierCloseQuote";
  String ParseSql = "ParseSql";
  String SortTables = "SortTables";
  String SortProcedures = "SortProcedures";
  String CacheKeyProperties = "CacheKeyProperties";
  String Dialect = "Dialect";
  String PreferredDateFormats = "PreferredDateFormats";
  String ReportsGMTTime = "ReportsGMTTime";
  String SupportDDL = "SupportDDL";
  String UseConnectionPooling = "UseConnectionPooling";
  String IsJoinSupport = "IsJoinSupport";
  String ExpandAsteriskColumn = "ExpandAsteriskColumn";
  String SupportSchemaOnlyQuery = "SupportSchemaOnlyQuery";
  String SupportNoTableQuery = "SupportNoTableQuery";
  String SupportsSysConnect = "SupportsSysConnect";
}
