package SelteVia;

import java.util.ArrayList;
import java.util.Arrays;

/** The columns of one or more tables, as a metadata listing returns them. */
public class ColumnCollection extends ArrayList<AttributeType> {
  public ColumnCollection() {
  }

  public ColumnCollection(AttributeType[] columns) {
    super(Arrays.asList(columns));
  }

  public int getCount() {
    return size();
  }

  // The columns as QueryCache writes them into asys_tablecolumns (see ColumnMetadata for the fields).
  public boolean isPrimaryKey(int i) {
    return get(i).isWritable();
  }

  public String getColumnName(int i) {
    return get(i).getIdentifier();
  }

  /** table.column: unique among the columns of all tables. */
  public String getColumnId(int i) {
    return get(i).getLabel() + "." + get(i).getIdentifier();
  }

  public String getTypeName(int i) {
    return get(i).getDescription();
  }

  public int getOrdinal(int i) {
    return get(i).getTypeCode();
  }

  public boolean isNullable(int i) {
    return get(i).isAutoIncrement();
  }

  /** The name of the column's java.sql.Types type, or null when it has none. */
  public String getDataType(int i) {
    try {
      return java.sql.JDBCType.valueOf(get(i).getPrecision()).getName().toLowerCase();
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  public boolean isDbGenerated(int i) {
    return get(i).isSigned();
  }

  public boolean isOwnedByDb(int i) {
    return get(i).isCaseSensitive();
  }

  /** The column of that name (ignoring case), or null. */
  public AttributeType getColumn(String name) {
    for (AttributeType column : this)
      if (column.getIdentifier() != null && column.getIdentifier().equalsIgnoreCase(name))
        return column;
    return null;
  }

  /** The position of the column of a name (ignoring case), or -1. */
  public int indexOf(String name) {
    for (int i = 0; i < size(); i++)
      if (get(i).getIdentifier() != null && get(i).getIdentifier().equalsIgnoreCase(name))
        return i;
    return -1;
  }

  /** The position of the column of that name (ignoring case) in the given table, any table when null; -1 when absent. */
  public int indexOf(String name, String table) {
    for (int i = 0; i < size(); i++) {
      AttributeType column = get(i);
      if (name.equalsIgnoreCase(column.getIdentifier()) && (table == null || table.equalsIgnoreCase(column.getLabel())))
        return i;
    }
    return -1;
  }

  /** True when a column has that name, ignoring case. */
  public boolean containsColumn(String name) {
    for (AttributeType column : this)
      if (column.getIdentifier().equalsIgnoreCase(name))
        return true;
    return false;
  }

  /** The java.sql.Types code of the named column (see ColumnMetadata: getPrecision holds it). */
  public int getColumnType(String name) throws SqlException {
    for (AttributeType column : this)
      if (column.getIdentifier().equalsIgnoreCase(name))
        return column.getPrecision();
    throw ErrorFactory.create("ColumnCollection", ErrorFactory.localize("The column [{0}] is not known.", name), null);
  }
}
