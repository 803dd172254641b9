package SelteVia;

/** Another name of rsb:else. */
public class ElseKeyWord extends ElseTag {
  public ElseKeyWord(RsbElement element) {
    super(element);
  }
}
