package SelteVia;

/** Builds the statement that describes a result of the cache database: a SELECT of its columns from its table (QueryConnection). */
public class ProcessorFactory {
  private final RowSetContext context;

  private ProcessorFactory(RowSetContext context) {
    this.context = context;
  }

  public static ProcessorFactory createProcessor(RowSetContext context) {
    return new ProcessorFactory(context);
  }

  public CacheTable build() throws Exception {
    return SqlText.of("SELECT * FROM [" + context.getTableName().replace("]", "]]") + "]").getStatement();
  }
}
