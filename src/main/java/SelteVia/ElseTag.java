package SelteVia;

/** rsb:else: runs its children when the condition of the enclosing keyword fails. */
public class ElseTag implements Executable {
  protected RsbElement element;

  public ElseTag(RsbElement element) {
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
