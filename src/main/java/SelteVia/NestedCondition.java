package SelteVia;

/** A condition in parentheses. */
public class NestedCondition extends AbstractHandler {
  private final Identifier inner;

  public NestedCondition(Identifier inner) {
    this.inner = inner;
  }

  public Identifier getInner() {
    return inner;
  }

  @Override
  public boolean isReady() {
    return true;
  }

  @Override
  public void start() {
  }

  @Override
  public void handle(NodeVisitor visitor) throws Exception {
    visitor.visitHandler(this);
  }

  @Override
  public Object clone() {
    return new NestedCondition(inner);
  }
}
