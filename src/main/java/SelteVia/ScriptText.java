package SelteVia;

/**
 * Literal text of a script (an rsb:print node). Its references are filled in when it runs and the
 * result goes to the output. consumed marks text a language script took as its source.
 */
public class ScriptText implements Executable {
  public boolean consumed = false;
  protected RsbElement element;

  public ScriptText(RsbElement element) {
    this.element = element;
  }

  public void append(String text) {
    element.text.append(text);
  }

  public static String render(ScriptText text, RenderContext context) throws SqlException {
    if (context == null)
      return text.element.text.toString();
    return new Expression(text.element.text.toString(), text.element).evaluate(context);
  }

  @Override
  public void execute(RenderContext context) throws SqlException {
    if (!consumed)
      context.write(render(this, context));
  }

  @Override
  public void writeCode(CodeWriter writer) throws SqlException {
    writer.write("RSBPrintKeyWord.Exec(").writeString(element.text.toString()).write(", ").writeContext().write(")").endStatement();
  }
}
