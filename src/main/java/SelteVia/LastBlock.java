package SelteVia;

/** rsb:last: runs its children after the last row of an rsb:call or rsb:enum. */
public class LastBlock implements Executable {
  protected RsbElement element;

  public LastBlock(RsbElement element) {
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
