package SelteVia;

/** rsb:first: runs its children before the first row of an rsb:call or rsb:enum. */
public class FirstBlock extends ChildBlock {
  public FirstBlock(RsbElement element) {
    super(element);
  }
}
