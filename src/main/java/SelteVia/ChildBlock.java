package SelteVia;

/** A block keyword that runs its children when its enclosing keyword chooses it (rsb:else, rsb:default, rsb:first, rsb:last). */
public abstract class ChildBlock implements Executable {
  protected RsbElement element;

  protected ChildBlock(RsbElement element) {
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
