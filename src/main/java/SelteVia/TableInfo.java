package SelteVia;

import java.util.Hashtable;

/** One table or view of a metadata listing. */
public class TableInfo {
  private final String catalog;
  private final String schema;
  private final String name;
  private final String type;
  private final String description;
  private final String definition;
  private final boolean system;
  private final Hashtable attributes;

  public TableInfo(String catalog, String schema, String name, String type, String description, String definition, boolean system,
                   Hashtable attributes) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.type = type;
    this.description = description;
    this.definition = definition;
    this.system = system;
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

  public String getDefinition() {
    return definition;
  }

  public boolean isSystem() {
    return system;
  }

  public Hashtable getAttributes() {
    return attributes;
  }
}
