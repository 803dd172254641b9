package SelteVia;

/**
 * rsb:info: the script's info. Its attributes (title, description ...) and its attr, input and
 * output children fill an EntityType; its prefixed attributes ("other:table=...") are also the
 * parameters a script run sets on its item.
 */
public class InfoKeyWord implements Executable, Renderable {
  private EntityType info;

  public InfoKeyWord(RsbElement element) {
    String title = element.getAttribute("title");
    info = new EntityType(title == null ? "" : title);
    for (int i = 0; i < element.attributes.size(); i++) {
      RsbAttribute a = (RsbAttribute)element.attributes.elementAt(i);
      info.setAttribute(a.getName(), a.getValue());
      if (a.getName().indexOf(':') > 0) {
        info.paramNames.addElement(a.getName());
        info.paramValues.addElement(a.getValue());
      }
    }
  }

  public EntityType getInfo() {
    return info;
  }

  @Override
  public void parseChild(RsbElement child) {
    ItemSlot declaration = new ItemSlot(child.getDisplayName());
    for (int i = 0; i < child.attributes.size(); i++) {
      RsbAttribute a = (RsbAttribute)child.attributes.elementAt(i);
      declaration.setAttribute(a.getName(), a.getValue());
    }
    info.addDeclaration(child.getDisplayName(), declaration);
  }

  @Override
  public void execute(RenderContext context) {
  }

  @Override
  public void writeCode(CodeWriter writer) {
  }
}
