package SelteVia;

/** rsb:last: runs its children after the last row of an rsb:call or rsb:enum. */
public class LastBlock extends ChildBlock {
  public LastBlock(RsbElement element) {
    super(element);
  }
}
