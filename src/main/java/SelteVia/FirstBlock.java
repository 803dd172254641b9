package SelteVia;

/** rsb:first: runs its children before the first row of an rsb:call or rsb:enum. */
public class FirstBlock implements Executable {
  protected RsbElement element;

  public FirstBlock(RsbElement element) {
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
