package SelteVia;

/** Resolves column names of a result to their 0-based positions, ignoring case. */
public class ColumnResolver {
  private String[] columns;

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

  /** A resolver for a statement of the connection; init gives it the statement's columns. */
  public ColumnResolver(GoogleBigQueryConnectionBase connection) {
    this(new String[0]);
  }

  public void init(QueryHandle query, java.util.List<QueryParameter> parameters) {
    ColumnList<ColumnMapping> items = query.getSelect() == null ? new ColumnList<ColumnMapping>() : query.getSelect().getColumns();
    columns = new String[items.size()];
    for (int i = 0; i < columns.length; i++)
      columns[i] = items.get(i).getLabel();
  }
}
