package SelteVia;

/** Hands the rows a call takes to a RowListener. */
public class RowListenerWrapper implements TagContainer {
  private RowListener listener;

  public RowListenerWrapper(RowListener listener) {
    this.listener = listener;
  }

  public void processItem(RenderContext context, ItemSlot item) throws SqlException {
    try {
      listener.processRow(new ResultRow(ItemSlot.copy(item)));
    } catch (SqlException e) {
      throw e;
    } catch (CacheException e) {
      throw new SqlException(e.getCode(), e.getMessage(), e);
    }
    item.removeAttributes("*");
  }
}
