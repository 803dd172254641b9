package SelteVia;

/** A column an info declares (attr): the declaration's attributes, with its name, alias, type (xs:type), key and nullability read out. */
public class ProjectItem extends ItemSlot {
  public String name;
  public String alias;
  public String dataType, type;
  public boolean isKey, isNullable;

  public ProjectItem(ItemSlot declaration) {
    super(declaration.name);
    copyFrom(declaration, true);
    name = declaration.getValue("name");
    alias = declaration.getValue("alias");
    dataType = type = StringUtil2.orDefault(declaration.getValue("xs:type"), "string");
    isKey = "true".equalsIgnoreCase(declaration.getValue("key"));
    isNullable = !isKey && !"true".equalsIgnoreCase(declaration.getValue("required"));
  }
}
