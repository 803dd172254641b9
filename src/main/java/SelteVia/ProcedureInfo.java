package SelteVia;

import java.util.Hashtable;

/** One stored procedure of a metadata listing. */
public class ProcedureInfo {
  private final String catalog;
  private final String schema;
  private final String name;
  private final String type;
  private final String description;
  private final Hashtable attributes;

  public ProcedureInfo(String catalog, String schema, String name, String type, String description, Hashtable attributes) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.type = type;
    this.description = description;
    this.attributes = attributes;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public String getDescription() {
    return description;
  }

  public Hashtable getAttributes() {
    return attributes;
  }
}
