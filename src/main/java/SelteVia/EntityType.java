package SelteVia;

import java.util.Vector;

/**
 * The info of a script or operation (rsb:info): its name, description, the columns (attr), inputs
 * and outputs it declares, the methods it answers and the parameters it sets. readInputs and
 * readValidatedInputs take the declared inputs (with their defaults) from an input item and refuse
 * a missing required input.
 */
public class EntityType {
  public boolean autoCreated = false;
  public String fileName;
  public boolean keepDefaultOptions = false;
  public Vector paramNames = new Vector();
  public Vector paramValues = new Vector();
  private String name;
  private String namespace;
  private String methods = "";
  private ItemSlot attributes = new ItemSlot();
  /** The declared columns (ProjectItem), and the columns a query selects ("*" for all), when it names them. */
  public Vector columns = new Vector();
  public Vector projection;
  public String title;
  private Vector inputs = new Vector();
  private Vector outputs = new Vector();

  public EntityType(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  public String getNamespace() {
    return namespace;
  }

  public String getMethods() {
    return methods;
  }

  public void setMethods(String methods) {
    this.methods = methods;
  }

  /** An attribute of the info element, or the default. */
  public String getAttribute(String attrName, String defaultValue) {
    String v = attributes.getValue(attrName);
    return v == null ? defaultValue : v;
  }

  public void setAttribute(String attrName, String value) {
    attributes.setAttribute(attrName, value);
    if (attrName.equalsIgnoreCase("title"))
      name = title = value;
  }

  public String getDescription() {
    return getAttribute("description", getAttribute("desc", ""));
  }

  public String getDataSource() {
    return getAttribute("datasource", null);
  }

  public String getDefaultPrefix() {
    return getAttribute("defaultprefix", "");
  }

  /** Adds a declared column (attr), input or output from its element's attributes. */
  public void addDeclaration(String kind, ItemSlot declaration) {
    if (kind.equalsIgnoreCase("attr"))
      columns.addElement(new ProjectItem(declaration));
    else if (kind.equalsIgnoreCase("input"))
      inputs.addElement(declaration);
    else if (kind.equalsIgnoreCase("output"))
      outputs.addElement(declaration);
  }

  public Vector getColumns() {
    return columns;
  }

  public Vector getInputs() {
    return inputs;
  }

  public Vector getOutputs() {
    return outputs;
  }

  /** Reads the info text of an operation ("<rsb:info ...>...</rsb:info>"). */
  public void parseInfo(String infoText) throws SqlException {
    ProjectFile file = new ProjectFile("info", null);
    file.wrapWithRoot = true;
    file.parseWith("info", "", infoText, null, null);
    EntityType parsed = file.getScriptRoot().getInfo();
    if (parsed == null)
      return;
    attributes.copyFrom(parsed.attributes);
    columns = parsed.columns;
    inputs = parsed.inputs;
    outputs = parsed.outputs;
  }

  public ItemSlot readInputs(ItemSlot input, RenderContext context) throws SqlException {
    return read(input);
  }

  public ItemSlot readValidatedInputs(ItemSlot input, RenderContext context) throws SqlException {
    return read(input);
  }

  private ItemSlot read(ItemSlot input) throws SqlException {
    ItemSlot result = ItemSlot.copy(input);
    for (int i = 0; i < inputs.size(); i++) {
      ItemSlot declaration = (ItemSlot)inputs.elementAt(i);
      String inputName = declaration.getValue("name");
      if (inputName == null || result.countValues(inputName.replaceAll("#$", "")) > 0)
        continue;
      if (declaration.getValue("default") != null)
        result.setAttribute(inputName, declaration.getValue("default"));
      else if ("true".equalsIgnoreCase(declaration.getValue("required")) || "true".equalsIgnoreCase(declaration.getValue("req")))
        throw new SqlException("rsb:info", "The input " + inputName + " of " + name + " is required.");
    }
    return result;
  }

  /** The given options with the operation's declared input defaults; a missing required input is refused. */
  public ItemSlot getOptions(ItemSlot options, RenderContext context) throws SqlException {
    return read(options);
  }

  /** Writes the info as a row: its attributes and one value per declared column name. */
  public void writeInfo(RenderContext context) throws SqlException {
    ItemSlot row = new ItemSlot("info");
    row.copyFrom(attributes);
    row.setAttribute("rsb:methods", methods);
    for (int i = 0; i < columns.size(); i++)
      row.addAttribute("rsb:attr", ((ItemSlot)columns.elementAt(i)).getValue("name"));
    for (int i = 0; i < inputs.size(); i++)
      row.addAttribute("rsb:input", ((ItemSlot)inputs.elementAt(i)).getValue("name"));
    context.emitItem(row);
  }

  public void describe(RenderContext context) throws SqlException {
    writeInfo(context);
  }

  public String serialize() {
    StringBuffer text = new StringBuffer("<rsb:info");
    for (int i = 0; i < attributes.getAttributeNames().size(); i++) {
      String n = (String)attributes.getAttributeNames().elementAt(i);
      text.append(' ').append(n).append("=\"").append(StringUtil2.escapeXml(attributes.getValue(n))).append('"');
    }
    text.append(">");
    Vector[] lists = { columns, inputs, outputs };
    String[] tags = { "attr", "input", "output" };
    for (int l = 0; l < 3; l++) {
      for (int i = 0; i < lists[l].size(); i++) {
        ItemSlot d = (ItemSlot)lists[l].elementAt(i);
        text.append('<').append(tags[l]);
        for (int k = 0; k < d.getAttributeNames().size(); k++) {
          String n = (String)d.getAttributeNames().elementAt(k);
          text.append(' ').append(n).append("=\"").append(StringUtil2.escapeXml(d.getValue(n))).append('"');
        }
        text.append("/>");
      }
    }
    return text.append("</rsb:info>").toString();
  }

  /** The info as an element of an Atom feed (prefix "info"). */
  public String toFeedXml() {
    return "  " + serialize().replace("<rsb:info", "<info:info").replace("</rsb:info>", "</info:info>") + "\r\n";
  }
}
