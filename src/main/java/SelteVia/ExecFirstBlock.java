package SelteVia;

/** Another name of rsb:first. */
public class ExecFirstBlock extends FirstBlock {
  public ExecFirstBlock(RsbElement element) {
    super(element);
  }
}
