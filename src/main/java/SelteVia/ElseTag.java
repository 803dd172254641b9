package SelteVia;

/** rsb:else: runs its children when the condition of the enclosing keyword fails. */
public class ElseTag extends ChildBlock {
  public ElseTag(RsbElement element) {
    super(element);
  }
}
