package SelteVia;

/** Resolves column names of a result to their 0-based positions, ignoring case. */
public class ColumnResolver {
  private final String[] columns;

  public ColumnResolver(String[] columns) {
    this.columns = columns;
  }

  public String[] getColumns() {
    return columns;
  }

  /** The position of the column, or -1. */
  public int indexOf(String name) {
    for (int i = 0; i < columns.length; i++)
      if (columns[i].equalsIgnoreCase(name))
        return i;
    return -1;
  }
}
