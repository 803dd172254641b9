package SelteVia;

/** A parameter of a query: its name, java.sql.Types code and value. */
public class QueryParameter implements ParameterItem {
  private final String name;
  private final int type;
  private final Object value;

  public QueryParameter(String name, int type, Object value) {
    this.name = name;
    this.type = type;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public int getType() {
    return type;
  }

  public Object getValue() {
    return value;
  }

  public int getDataType() {
    return type;
  }

  /** The value as text. */
  public String getText() {
    return value == null ? null : value.toString();
  }
}
