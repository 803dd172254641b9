package SelteVia;

/** rsb:default: runs its children when no rsb:case of an rsb:select matched. */
public class DefaultBlock extends ChildBlock {
  public DefaultBlock(RsbElement element) {
    super(element);
  }
}
