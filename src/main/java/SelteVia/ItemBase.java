package SelteVia;

/** Base of the virtual items; namespace is the item name they answer to. */
public abstract class ItemBase implements Item {
  protected String namespace;
}
