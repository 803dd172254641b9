package SelteVia;

/** A keyword that receives the rows an operation returns, one item at a time. */
public interface TagContainer {
  void processItem(RenderContext context, ItemSlot item) throws SqlException;
}
