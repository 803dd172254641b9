package SelteVia;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.Hashtable;

/** Column and parameter definitions built from the text of metadata rows (type names, sizes, flags), and identifier quoting. */
public class SqlTypes {
  /** The java.sql.Types code of a data type name. */
  public static int typeOf(String dataType) {
    String t = dataType == null ? "" : dataType.trim().toLowerCase();
    if (t.equals("integer") || t.equals("int64") || t.equals("long") || t.equals("bigint")) return Types.BIGINT;
    if (t.equals("int") || t.equals("smallint") || t.equals("short") || t.equals("tinyint")) return Types.INTEGER;
    if (t.equals("float") || t.equals("float64") || t.equals("double") || t.equals("real")) return Types.DOUBLE;
    if (t.equals("numeric") || t.equals("decimal") || t.equals("bignumeric")) return Types.DECIMAL;
    if (t.equals("bool") || t.equals("boolean") || t.equals("bit")) return Types.BOOLEAN;
    if (t.equals("timestamp") || t.equals("datetime")) return Types.TIMESTAMP;
    if (t.equals("date")) return Types.DATE;
    if (t.equals("time")) return Types.TIME;
    if (t.equals("bytes") || t.equals("binary") || t.equals("varbinary")) return Types.VARBINARY;
    return Types.VARCHAR;
  }

  /** A column as the metadata rows store it (see ColumnMetadata for the meaning of each field). */
  public static AttributeType createColumn(String catalog, String schema, String table, String column, String columnSize, int ordinal,
                                           String dataType, boolean isKey, boolean isReadOnly, String nullable, String description,
                                           String properties, String scale, boolean isDBGenerated, String columnSource, boolean hidden,
                                           boolean isAutoIncrement, String reference, Hashtable<String, String> metadata) {
    int size = StringUtil2.toInt(columnSize, 2000);
    int type = typeOf(dataType);
    boolean isNullable = nullable == null || StringUtil2.toBoolean(nullable, true);
    return new AttributeType(ordinal, column, catalog, schema, table, column, type, size, size, StringUtil2.toInt(scale, 0), dataType,
      type != Types.VARCHAR, false, hidden, isNullable, isReadOnly || isDBGenerated, isKey, isAutoIncrement, description, reference, metadata);
  }

  /** A procedure parameter; direction is IN, OUT, INOUT or RETURN (IN when empty). */
  public static ProcedureParameterInfo createParameter(String catalog, String schema, String procedure, String parameter, String direction,
                                                       String dataType, String size, String scale, String description, int ordinal) {
    String d = direction == null ? "" : direction.trim().toUpperCase();
    int mode = d.equals("OUT") || d.equals("OUTPUT") ? DatabaseMetaData.procedureColumnOut
      : d.equals("INOUT") ? DatabaseMetaData.procedureColumnInOut
      : d.equals("RETURN") ? DatabaseMetaData.procedureColumnReturn : DatabaseMetaData.procedureColumnIn;
    int length = StringUtil2.toInt(size, 2000);
    return new ProcedureParameterInfo(typeOf(dataType), dataType == null ? "VARCHAR" : dataType, catalog, schema, procedure, parameter, mode,
      length, StringUtil2.toInt(scale, 0), length, DatabaseMetaData.procedureNullable, description, null, ordinal, null);
  }

  public static boolean isQuoted(String name) {
    return name != null && !StringNormalizer.normalize(name).equals(name.trim());
  }

  public static String unquote(String name) {
    return StringNormalizer.normalize(name);
  }
}
