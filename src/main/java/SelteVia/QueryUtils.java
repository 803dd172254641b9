package SelteVia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The BigQuery query building of GoogleBigQueryAttributeBuilder for the data operation
 * (BigQueryCommand): statements come as parsed queries, table schemas as column collections by
 * lower-case table name.
 */
public class QueryUtils {
  private static SqlText text(QueryHandle query) throws CacheException {
    return query instanceof SqlText ? (SqlText) query : SqlText.of(query.getText());
  }

  private static Hashtable<String, TableMetadata> metadata(Map<?, ?> schemas) {
    Hashtable<String, TableMetadata> tables = new Hashtable<String, TableMetadata>();
    if (schemas != null)
      for (Map.Entry<?, ?> entry : schemas.entrySet())
        tables.put(entry.getKey().toString(), new TableMetadata(new ArrayList<ColumnDefinition>((ColumnCollection) entry.getValue())));
    return tables;
  }

  /**
   * The selected columns' names, comma-separated: the response parser names the result's columns
   * by position with them (ColumnKeyIndex). None for SELECT *, whose columns keep BigQuery's names.
   */
  public static String getColumnKeyIndex(QueryHandle query) throws CacheException {
    if (query.getSelectQuery() == null || query.getSelectQuery().isWildcard())
      return null;
    return new GoogleBigQueryAttributeBuilder().buildSelectColumns(text(query));
  }

  public static String buildQuery(boolean passthrough, QueryHandle query, List<ParameterItem> parameters, Map<?, ?> schemas,
                                  Hashtable<String, String> options) throws CacheException {
    List<QueryParameter> values = new ArrayList<QueryParameter>();
    if (parameters != null)
      for (ParameterItem parameter : parameters)
        values.add(new QueryParameter(parameter.getName(), parameter.getType(), parameter.getValue()));
    return new GoogleBigQueryAttributeBuilder().buildQuery(passthrough, text(query), values, metadata(schemas), options);
  }

  /** Whether the query only reads a whole table, so its rows can be listed without a query job. */
  public static boolean canListTableData(QueryHandle query, Map<?, ?> schemas) throws CacheException {
    return new GoogleBigQueryAttributeBuilder().isSimpleTableSelect(text(query), metadata(schemas));
  }

  public static TableRef getTableRef(QueryHandle query) throws CacheException {
    return query.getResource() == null ? null : query.getResource().getRoot();
  }

  public static String getSourceTableName(CacheTable statement) {
    return statement == null ? null : statement.getTableName();
  }

  /**
   * The columns and values a statement writes: an UPDATE's SET assignments, or an INSERT's
   * column names paired with its VALUES.
   */
  public static ColumnList<ColumnMapping> getFields(QueryHandle query) {
    AbstractResource resource = query.getResource();
    if (!resource.getFields().isEmpty() || resource.getNames().isEmpty())
      return resource.getFields();
    ColumnList<ColumnMapping> fields = new ColumnList<ColumnMapping>();
    for (int i = 0; i < resource.getNames().size() && i < resource.getItems().size(); i++)
      fields.add(new FunctionCall2(resource.getRoot(), resource.getNames().get(i), resource.getItems().get(i)));
    return fields;
  }
}
