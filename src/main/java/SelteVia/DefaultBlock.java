package SelteVia;

/** rsb:default: runs its children when no rsb:case of an rsb:select matched. */
public class DefaultBlock implements Executable {
  protected RsbElement element;

  public DefaultBlock(RsbElement element) {
    this.element = element;
  }

  @Override
  public void execute(RenderContext context) throws SqlException {
    ElementSupport.executeChildren(element, context);
  }

  @Override
  public void writeCode(CodeWriter writer) throws SqlException {
    ElementSupport.writeChildren(element, writer);
  }
}
