package SelteVia;

/** A request to read (no value) or write a named setting of a component. */
public class PropertyRequest {
  private final String name;
  private final String value;

  public PropertyRequest(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public boolean isProperty(String property) {
    return property.equalsIgnoreCase(name);
  }

  public boolean isGet() {
    return value == null;
  }

  public String getValue() {
    return value;
  }
}
