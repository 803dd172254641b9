/*
 * Handles the rsb:break element. When interpreted, execute flushes the context, records the
 * element's location and leaves by throwing BreakSignal. writeCode instead emits code that throws
 * RSBBreakException.
 */
package SelteVia;

public class BreakStatement
  implements Executable
{
  private RsbElement element;

  public BreakStatement(RsbElement element)
    throws IncludeException
  {
    this.element = element;
    // The element may not carry attributes; a null or empty attribute map is accepted.
    if ((element.attributes != null) && (element.attributes.size() != 0)) {
      throw new IncludeException("rsb:break", "rsb:break should not have any attributes.", this.element);
    }
  }

  @Override
  public void execute(RenderContext context)
    throws BreakSignal
  {
    context.flush();
    context.setLocation(this.element.location);
    throw new BreakSignal(this.element);
  }

  @Override
  public void writeCode(CodeWriter writer)
    throws SqlException
  {
    if (this.element != null) {
      writer.writeElement(this.element).endLine();
    }
    writer.write("throw new RSBBreakException(null)").endStatement();
  }
}
