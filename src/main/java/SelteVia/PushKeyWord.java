package SelteVia;

/**
 * rsb:push [item="name"]: pushes the item (by default the current item) as an output row of the
 * script.
 */
public class PushKeyWord implements Executable {
  private RsbElement element;
  private Expression item;

  public PushKeyWord(RsbElement element) throws IncludeException {
    this.element = element;
    for (int i = 0; i < element.attributes.size(); i++) {
      RsbAttribute a = (RsbAttribute)element.attributes.elementAt(i);
      if (a.getName().equalsIgnoreCase("item"))
        item = new Expression(a.getValue(), element);
      else if (!a.getName().equalsIgnoreCase("title") && !a.getName().equalsIgnoreCase("desc"))
        throw new IncludeException("rsb:push", "Unknown attribute \"" + a.getName() + "\".", element);
    }
  }

  @Override
  public void execute(RenderContext context) throws SqlException {
    context.setLocation(element.location);
    ItemSlot row = context.getCurrentItem();
    if (item != null) {
      row = context.findItem(item.evaluate(context));
      if (row == null)
        throw new IncludeException("rsb:push", "The item " + item.evaluate(context) + " does not exist.", element);
    }
    context.emitItem(row);
  }

  @Override
  public void writeCode(CodeWriter writer) throws SqlException {
    writer.write("RSBPushKeyWord.Exec(").writeString(item == null ? null : item.getText()).write(", ").writeContext().write(")").endStatement();
  }
}
