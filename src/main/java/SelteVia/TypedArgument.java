package SelteVia;

/** A parameter value for a statement on the cache database: its java.sql.Types type, value and optional name. */
public class TypedArgument {
  private final int type;
  private final Object value;
  private String name;

  public TypedArgument(int type, Object value) {
    this.type = type;
    this.value = value;
  }

  public int getType() {
    return type;
  }

  public Object getValue() {
    return value;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
