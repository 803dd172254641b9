package SelteVia;

/** Another name of rsb:last. */
public class ExecLastBlock extends LastBlock {
  public ExecLastBlock(RsbElement element) {
    super(element);
  }
}
