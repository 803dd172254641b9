package SelteVia;

/** The base of DefaultHandler: a handler of one kind. */
abstract class HandlerBase {
  private int kind;

  protected void setKind(int kind) {
    this.kind = kind;
  }
}
