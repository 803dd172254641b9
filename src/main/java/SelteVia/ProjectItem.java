package SelteVia;

/** A column an info declares (attr): the declaration's attributes, with its name, alias, type and key read out. */
public class ProjectItem extends ItemSlot {
  public String name;
  public String alias;
  public String dataType;
  public boolean isKey;

  public ProjectItem(ItemSlot declaration) {
    super(declaration.name);
    copyFrom(declaration, true);
    name = declaration.getValue("name");
    alias = declaration.getValue("alias");
    dataType = StringUtil2.orDefault(declaration.getValue("xs:type"), "string");
    isKey = "true".equalsIgnoreCase(declaration.getValue("key"));
  }
}
