package SelteVia;

import java.util.List;

/** The columns of a table, by position and by name (ignoring case). */
public class TableMetadata {
  private final List<ColumnDefinition> columns;

  public TableMetadata(List<ColumnDefinition> columns) {
    this.columns = columns;
  }

  public int getColumnCount() {
    return columns.size();
  }

  public ColumnDefinition getColumn(int index) {
    return columns.get(index);
  }

  public String getColumnName(int index) {
    return columns.get(index).getIdentifier();
  }

  public boolean hasColumn(String name) {
    return find(name) != null;
  }

  /** The java.sql.Types code of the column, or Types.NULL when there is no such column. */
  public int getColumnType(String name) {
    ColumnDefinition column = find(name);
    return column == null ? java.sql.Types.NULL : column.getPrecision();
  }

  private ColumnDefinition find(String name) {
    for (ColumnDefinition column : columns)
      if (column.getIdentifier().equalsIgnoreCase(name))
        return column;
    return null;
  }
}
