package SelteVia;

/** A condition of the syntax tree: always ready, nothing to start, handed to the visitor as a handler. */
public abstract class ConditionNode extends AbstractHandler {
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
}
