package SelteVia;

/** A parameter in SQL text: ? (named by its position) or @name, bound when the statement runs. */
public class ParameterMarker extends Literal {
  private final String name;

  public ParameterMarker(String name) {
    super(DataType.NULL, null);
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Object clone() {
    return new ParameterMarker(name);
  }
}
