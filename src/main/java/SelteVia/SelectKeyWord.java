package SelteVia;

import java.util.Vector;

/**
 * rsb:select value="...": runs the first rsb:case child whose value matches, or else its
 * rsb:default child.
 */
public class SelectKeyWord implements Executable, Renderable {
  private RsbElement element;
  private Expression value;
  private Vector cases = new Vector();
  private DefaultBlock defaultBlock;

  public SelectKeyWord(RsbElement element) throws IncludeException {
    this.element = element;
    String text = element.getAttribute("value");
    if (text == null)
      throw new IncludeException("rsb:select", "The attribute 'value' must be specified for rsb:select.", element);
    this.value = new Expression(text, element);
  }

  @Override
  public void parseChild(RsbElement child) throws IncludeException {
    if (child.keyword instanceof RsbCaseKeyWord)
      cases.addElement(child.keyword);
    else if (child.keyword instanceof DefaultBlock)
      defaultBlock = (DefaultBlock)child.keyword;
  }

  @Override
  public void execute(RenderContext context) throws SqlException {
    String selected = value.evaluate(context);
    for (int i = 0; i < cases.size(); i++) {
      RsbCaseKeyWord c = (RsbCaseKeyWord)cases.elementAt(i);
      if (c.matches2(selected, context)) {
        c.execute(context);
        return;
      }
    }
    if (defaultBlock != null)
      defaultBlock.execute(context);
  }

  @Override
  public void writeCode(CodeWriter writer) throws SqlException {
    String temp = writer.newVariableName("select");
    String found = writer.newVariableName("found");
    writer.write("String " + temp + " = ").writeString(value.getText()).endStatement();
    writer.write("boolean " + found + " = false").endStatement();
    for (int i = 0; i < cases.size(); i++)
      ((RsbCaseKeyWord)cases.elementAt(i)).generateCode(writer, temp, found);
    if (defaultBlock != null) {
      writer.write("if (!" + found + ") {").newLine().indent();
      defaultBlock.writeCode(writer);
      writer.outdent().write("}").newLine();
    }
  }
}
