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
      if (get(i).getName().equalsIgnoreCase(name))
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
}
