package SelteVia;

/**
 * A cursor that hands each row read to a row callback (which writes it to the cache) and, once,
 * the outcome to a finish callback: true when the rows were read to the end, false when the cursor
 * was closed before or a row could not be cached. Caching stops at a failure; reading goes on.
 */
public class CachingCursor implements RowCursor {
  private final RowCursor cursor;
  private final Callback rowCallback;
  private final Callback finishCallback;
  private boolean finished;

  public CachingCursor(RowCursor cursor, Callback rowCallback, Callback finishCallback) {
    this.cursor = cursor;
    this.rowCallback = rowCallback;
    this.finishCallback = finishCallback;
  }

  private void finish(boolean success) throws Exception {
    if (!finished) {
      finished = true;
      finishCallback.call(Boolean.valueOf(success));
    }
  }

  public boolean next() throws Exception {
    boolean more = cursor.next();
    if (!more) {
      finish(true);
    } else if (!finished) {
      try {
        rowCallback.call(this);
      } catch (Exception e) {
        finish(false);
      }
    }
    return more;
  }

  public void close() throws Exception {
    try {
      finish(false);
    } finally {
      cursor.close();
    }
  }

  public AttributeType[] getColumns() throws Exception {
    return cursor.getColumns();
  }

  public boolean previous() throws Exception {
    return cursor.previous();
  }

  public boolean moveTo(int row) throws Exception {
    return cursor.moveTo(row);
  }

  public Object getValue(int index, int type) throws Exception {
    return cursor.getValue(index, type);
  }

  public Object getObject(int index) throws Exception {
    return cursor.getObject(index);
  }

  public int getUpdateCount() throws Exception {
    return cursor.getUpdateCount();
  }
}
