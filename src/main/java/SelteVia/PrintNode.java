package SelteVia;

/** The rsb:print node the parser makes for a run of text. */
public class PrintNode extends ScriptText {
  public PrintNode(RsbElement element) {
    super(element);
  }
}
