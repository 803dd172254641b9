package SelteVia;

import java.util.Vector;

/**
 * A node of a parsed script: an rsb element (or an element inside rsb:info) with its attributes,
 * children, the text of a print node, and the keyword ElementSupport.attach built for it. document
 * is the parser that read it, which knows the script's file.
 */
public class RsbElement {
  public Vector attributes;
  public Vector namespaces;
  public StringBuffer text = new StringBuffer();
  public Object keyword;
  public ScriptParser document;
  public String location;
  public int position;
  public Object scope;
  public int version = 2;
  public String mode;
  public String tag;
  public int line;
  public ScriptElement wrapped;
  private RsbElement parent;
  private Vector children = new Vector();
  private String name;
  private String prefix;
  private String localName;
  private String namespaceUri;
  private RsbElement elseElement;

  public RsbElement(RsbElement parent, String namespaceUri, String name, String prefix, String localName, Vector attributes,
      Vector namespaces, int start, int end, ScriptParser document, int line) {
    this.parent = parent;
    this.namespaceUri = namespaceUri;
    this.name = name;
    this.tag = name;
    this.prefix = prefix;
    this.localName = localName;
    this.attributes = attributes;
    this.namespaces = namespaces;
    this.document = document;
    this.position = line;
    this.line = line;
    this.scope = this;
    this.location = (document == null ? "" : document.dirName) + ":" + line;
  }

  public String getName() {
    return name;
  }

  /** The local name, "call" for rsb:call. */
  public String getTagName() {
    return localName;
  }

  public String getDisplayName() {
    return name;
  }

  public String getType() {
    return localName;
  }

  public String getDescription() {
    return name;
  }

  /** The element an include resolved at parse time is attached to (the element itself). */
  public RsbElement getTarget() {
    return this;
  }

  public void setParent(RsbElement parent) {
    this.parent = parent;
  }

  /** Makes an element a child of this one. */
  public void adopt(RsbElement child) {
    addChild(child);
    child.setParent(this);
  }

  public String getLocalName() {
    return localName;
  }

  public String getPrefix() {
    return prefix;
  }

  public String getNamespace() {
    return namespaceUri;
  }

  public RsbElement getParent() {
    return parent;
  }

  public Vector getChildren() {
    return children;
  }

  public void addChild(RsbElement child) {
    children.addElement(child);
  }

  public void removeChild(RsbElement child) {
    children.removeElement(child);
  }

  /** The value of an attribute, or null. */
  public String getAttribute(String attrName) {
    for (int i = 0; i < attributes.size(); i++) {
      RsbAttribute a = (RsbAttribute)attributes.elementAt(i);
      if (a.getName().equalsIgnoreCase(attrName))
        return a.getValue();
    }
    return null;
  }

  /** Takes an rsb:else child out of the children; the owning keyword runs it instead. */
  public void attachElse(RsbElement element) {
    elseElement = element;
    children.removeElement(element);
  }

  public void attachChained(RsbElement element) {
    attachElse(element);
  }

  public RsbElement getElse() {
    return elseElement;
  }
}
