package SelteVia;

/** An attribute of a script element, with its qualified name and raw value text. */
public class RsbAttribute {
  private String name;
  private String value;

  public RsbAttribute(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
