package SelteVia;

/** Describes the value an expression yields: its data type, or none. */
public class ValueDescriptor {
  private final DataType type;

  public ValueDescriptor(DataType type) {
    this.type = type;
  }

  public static ValueDescriptor empty() {
    return new ValueDescriptor(null);
  }

  public DataType getType() {
    return type;
  }
}
