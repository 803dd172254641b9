package SelteVia;

/** With the provider setting ExpandAsteriskColumn, puts the table's columns in place of the * of a SELECT (DataServiceTask). */
public class ColumnExpander {
  private final GoogleBigQueryConnectionBase connection;

  public ColumnExpander(GoogleBigQueryConnectionBase connection) {
    this.connection = connection;
  }

  public void expand(QueryHandle query) throws Exception {
    SelectStatement select = query.getSelect();
    if (!DriverRegistry.settings.getBoolean(ConfigKey.ExpandAsteriskColumn, false) || select == null || !select.isWildcard() || select.hasJoins())
      return;
    TableRef table = select.getMainTable();
    select.getColumns().clear();
    for (AttributeType column : connection.getColumns(table.getCatalog(), table.getSchema(), StringNormalizer.normalize(table.getName())))
      select.getColumns().add(new ColumnRef(table, column.getIdentifier()));
  }

  public QueryHandle expandAsterisk(QueryHandle query, PreparedQuery owner) throws Exception {
    expand(query);
    return query;
  }
}
