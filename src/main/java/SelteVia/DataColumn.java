package SelteVia;

/** A row over a named item of the context (the environment, the errors ...). */
public class DataColumn extends ResultRow {
  public DataColumn(ItemSlot slot) {
    super(slot);
  }

  public ItemSlot getSlot() {
    return getItems();
  }
}
