package SelteVia;

/** The FileLocator of a render context. */
public class ContextFileLocator extends FileLocator {
  public ContextFileLocator(RenderContext context) {
  }
}
