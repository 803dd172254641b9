package SelteVia;

/** A literal value: a number, text, boolean, date or NULL. */
public class Literal extends Identifier {
  private final DataValue value;

  public Literal(DataType type, String text) {
    this(new DataValue(type, text));
  }

  public Literal(DataValue value) {
    this.value = value;
  }

  public DataValue getValue() {
    return value;
  }

  public String getText() {
    return value.asString(null);
  }

  public boolean isNull() {
    return value.getTypeKind() == DataType.NULL;
  }

  @Override
  public DataValue getLiteralValue() {
    return value;
  }

  @Override
  public Object clone() {
    return new Literal(value);
  }
}
