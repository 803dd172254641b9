/*
 * Signals an attempt to modify a read-only rsb:item.
 */
package SelteVia;

class ItemReadOnlyException extends SqlException {
  public ItemReadOnlyException() {
    super("rsb:item", "This item cannot be modified.");
  }
}
