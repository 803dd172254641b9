package SelteVia;

/** One schema of a catalog, as a schema listing returns it. */
public class SchemaInfo {
  private final String catalog;
  private final String schema;

  public SchemaInfo(String catalog, String schema) {
    this.catalog = catalog;
    this.schema = schema;
  }

  public String getCatalog() {
    return catalog;
  }

  /** The schema name. */
  public String getSchema() {
    return schema;
  }
}
