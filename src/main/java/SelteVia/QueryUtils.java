package SelteVia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The query helpers BigQueryCommand calls, over GoogleBigQueryAttributeBuilder: statements given as
 * QueryHandle, table schemas as ColumnCollection by lower-cased table name.
 */
public class QueryUtils {
  private static SqlText text(QueryHandle query) throws SqlException {
    return query instanceof SqlText ? (SqlText) query : SqlText.of(query.getText());
  }

  private static Hashtable<String, TableMetadata> metadata(Hashtable schemas) {
    Hashtable<String, TableMetadata> result = new Hashtable<String, TableMetadata>();
    for (Object name : schemas.keySet())
      result.put((String) name, new TableMetadata(new ArrayList<ColumnDefinition>((ColumnCollection) schemas.get(name))));
    return result;
  }

  public static String buildQuery(boolean passthrough, QueryHandle query, List parameters, Hashtable schemas, Hashtable<String, String> options) throws CacheException {
    return new GoogleBigQueryAttributeBuilder().buildQuery(passthrough, text(query), (List<QueryParameter>) parameters, metadata(schemas), options);
  }

  public static boolean canListTableData(QueryHandle query, Hashtable schemas) throws CacheException {
    return new GoogleBigQueryAttributeBuilder().isSimpleTableSelect(text(query), metadata(schemas));
  }

  /** The selected columns' names, comma-separated, which name the result's columns in order; none for SELECT *. */
  public static String getColumnKeyIndex(QueryHandle query) throws CacheException {
    if (query.getSelectQuery() == null || query.getSelectQuery().isWildcard())
      return null;
    return new GoogleBigQueryAttributeBuilder().buildSelectColumns(text(query));
  }

  public static TableRef getTableRef(QueryHandle query) throws CacheException {
    return new GoogleBigQueryAttributeBuilder().getFromSource(text(query));
  }

  /** The table a statement reads its rows from (its FROM table), or null when it has none. */
  public static String getSourceTableName(CacheTable statement) {
    return statement == null || statement.getFrom() == null ? null : statement.getFrom().getName();
  }
}
