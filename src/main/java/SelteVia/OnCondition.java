package SelteVia;

import java.util.List;

/** The ON condition of a joined table, added to the query that reads that table (CachedQuery.prepareQuery). */
public class OnCondition extends NestedCondition {
  public OnCondition(GoogleBigQueryConnectionBase connection, ColumnResolver resolver, String source, String alias, AbstractHandler on,
                     List<QueryParameter> parameters) {
    super(on);
  }
}
