package SelteVia;

import java.util.Hashtable;

/**
 * One parameter of a stored procedure: its java.sql.Types code and type name, the procedure it
 * belongs to, its direction (java.sql.DatabaseMetaData.procedureColumn*), size and position.
 */
public class ProcedureParameterInfo {
  private final int dataType;
  private final String typeName;
  private final String catalog;
  private final String schema;
  private final String procedureName;
  private final String parameterName;
  private final int direction;
  private final int precision;
  private final int scale;
  private final int length;
  private final int nullability;
  private final String description;
  private final String defaultValue;
  private final int ordinal;
  private final Hashtable attributes;

  public ProcedureParameterInfo(int dataType, String typeName, String catalog, String schema, String procedureName, String parameterName,
                                int direction, int precision, int scale, int length, int nullability, String description,
                                String defaultValue, int ordinal, Hashtable attributes) {
    this.dataType = dataType;
    this.typeName = typeName;
    this.catalog = catalog;
    this.schema = schema;
    this.procedureName = procedureName;
    this.parameterName = parameterName;
    this.direction = direction;
    this.precision = precision;
    this.scale = scale;
    this.length = length;
    this.nullability = nullability;
    this.description = description;
    this.defaultValue = defaultValue;
    this.ordinal = ordinal;
    this.attributes = attributes;
  }

  public int getDataType() {
    return dataType;
  }

  public String getTypeName() {
    return typeName;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getProcedureName() {
    return procedureName;
  }

  public String getParameterName() {
    return parameterName;
  }

  public int getDirection() {
    return direction;
  }

  public int getPrecision() {
    return precision;
  }

  public int getScale() {
    return scale;
  }

  public int getLength() {
    return length;
  }

  public int getNullability() {
    return nullability;
  }

  public String getDescription() {
    return description;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public int getOrdinal() {
    return ordinal;
  }

  public Hashtable getAttributes() {
    return attributes;
  }
}
