package SelteVia;

/** A statement yielding a result table (see CacheTable) under the name most callers use. */
public abstract class ResultSetInfo extends CacheTable {
  protected ResultSetInfo(ConnectionContext context) {
    super(context);
  }

  private final java.util.List<DualTableContext> tableContexts = new java.util.ArrayList<DualTableContext>();

  /** Makes a table the statement reads known to it (DualModeSource registers DUAL). */
  public void register(DualTableContext context) {
    tableContexts.add(context);
  }

  public java.util.List<DualTableContext> getTableContexts() {
    return tableContexts;
  }
}
