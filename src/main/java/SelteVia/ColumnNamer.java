package SelteVia;

/** Names the select items that have neither a name nor an alias EXPR1, EXPR2, ... by their position (DataServiceTask). */
public class ColumnNamer {
  public void assignNames(QueryHandle query) {
    if (query.getSelect() == null)
      return;
    ColumnList<ColumnMapping> columns = query.getSelect().getColumns();
    for (int i = 0; i < columns.size(); i++)
      if (StringUtil2.isNullOrEmpty(columns.get(i).getLabel()))
        columns.get(i).alias = "EXPR" + (i + 1);
  }
}
