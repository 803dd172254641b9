package SelteVia;

import java.sql.ResultSet;

/** A result of the cache database with the table it was read from (QueryConnection). */
public class RowSetContext {
  private final QueryCache session;
  private final ResultSet result;
  private final String tableName;

  public RowSetContext(GoogleBigQueryConnectionBase catalog, QueryCache session, ResultSet result, String tableName) {
    this.session = session;
    this.result = result;
    this.tableName = tableName;
  }

  public RowSetContext getContext() {
    return this;
  }

  public ResultSet getResult() {
    return result;
  }

  public String getTableName() {
    return tableName;
  }
}
