package SelteVia;

public abstract class AbstractHandler extends Identifier implements NodeHandler {
  public abstract boolean isReady();

  public abstract void start() throws Exception;

  /**
   * No state is copied from source.
   */
  @Override
  protected void copyFrom(Identifier source) {
  }

  @Override
  public abstract void handle(NodeVisitor visitor) throws Exception;
}
