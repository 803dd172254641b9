package SelteVia;

import java.util.Vector;

/** Makes the result columns of a statement the engine answers itself (ColumnListStatement). */
public class ColumnInfoFactory {
  public static ColumnInfo create(String name, int type, int size, int precision, int scale, boolean nullable, boolean primaryKey, boolean autoIncrement) {
    ColumnInfo column = new ColumnInfo();
    column.columnName = name;
    column.dataType = new DataType2(type, size, precision, scale);
    column.flags = (short) ((nullable ? 1 : 0) | (primaryKey ? 4 : 0) | (autoIncrement ? 16 : 0));
    return column;
  }

  /** The columns made so far (the array's leading entries) as result columns. */
  public static Vector toColumns(ColumnInfo[] columns, ColumnOptions options) {
    Vector<AttributeType> result = new Vector<AttributeType>();
    for (int i = 0; i < columns.length && columns[i] != null; i++) {
      ColumnInfo c = columns[i];
      result.add(new AttributeType(i, c.columnName, "", "", "", c.columnName, c.dataType.type, (int) c.dataType.size, c.dataType.precision,
        c.dataType.scale, java.sql.JDBCType.valueOf(c.dataType.type).getName(), false, false, false, c.isNullable(), true, c.isPrimaryKey(),
        c.isAutoIncrement(), "", null, null));
    }
    return result;
  }
}
