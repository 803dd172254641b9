package SelteVia;

/** A statement the engine answers itself (ColumnListStatement): execute leaves its rows as the results. */
public abstract class Statement {
  private RowCursor results;

  public abstract void execute(ConnectionContext conn, QueryHandle dsResults, Object[] parameters) throws QueryException;

  protected void initResults(ConnectionContext conn, RowCursor results, short updateCount, boolean more) {
    this.results = results;
  }

  public RowCursor getResults() {
    return results;
  }
}
