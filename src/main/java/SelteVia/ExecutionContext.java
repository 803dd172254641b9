package SelteVia;

import java.util.Vector;

/**
 * The caller of a session's script run: each row the script pushes goes to the RowListener (when
 * one is set) and, with collecting on, into the results; the run's error is recorded in the
 * context's "_errors" item.
 */
public class ExecutionContext implements RequestInput, TagContainer {
  private RowListener listener;
  private boolean collect;
  private Vector results = new Vector();

  public ExecutionContext(RowListener listener) {
    this.listener = listener;
  }

  public void setCollect(boolean collect) {
    this.collect = collect;
  }

  @Override
  public void processItem(RenderContext context, ItemSlot item) throws SqlException {
    ResultRow row = new ResultRow(ItemSlot.copy(item));
    if (collect)
      results.addElement(row);
    if (listener != null) {
      try {
        listener.processRow(row);
      } catch (SqlException e) {
        throw e;
      } catch (CacheException e) {
        throw new SqlException(e.getCode(), e.getMessage(), e);
      }
    }
  }

  /** Records the run's error and passes it on. */
  public void handleError(RenderContext context, SqlException e) throws SqlException {
    ItemSlot errors = context.getSlot("_errors");
    errors.setAttribute("code", e.getCode());
    errors.setAttribute("message", e.getMessage());
    throw e;
  }

  public Vector getResults() {
    return collect ? results : null;
  }

  /** Ends a run: the next one starts with no rows. */
  public void release(RenderContext context) {
    results = new Vector();
  }
}
