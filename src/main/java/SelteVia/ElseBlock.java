package SelteVia;

/** Another name of rsb:else; the parser builds rsb:else as this class, so all three names match it. */
public class ElseBlock extends ElseKeyWord {
  public ElseBlock(RsbElement element) {
    super(element);
  }
}
