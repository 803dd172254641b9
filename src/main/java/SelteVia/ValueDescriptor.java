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

  public Object getValue() {
    return null;
  }

  public String asString(String fallback) {
    return fallback;
  }

  public Boolean asBoolean(Boolean fallback) {
    return getValue() instanceof Boolean ? (Boolean) getValue() : fallback;
  }

  public Double asDouble(double fallback) {
    return getValue() instanceof Number ? ((Number) getValue()).doubleValue() : fallback;
  }

  public DateTimeValue asDateTime(DateTimeValue fallback) {
    try {
      return getValue() == null ? fallback : DateTimeValue.parse(asString(null));
    } catch (Exception e) {
      return fallback;
    }
  }

  /** The java.sql.Types code of the type. */
  public int getDeclaredType() {
    return type == DataType.NUMBER ? java.sql.Types.DOUBLE : type == DataType.BOOLEAN ? java.sql.Types.BOOLEAN
        : type == DataType.STRING ? java.sql.Types.VARCHAR : type == DataType.DATETIME ? java.sql.Types.TIMESTAMP : java.sql.Types.NULL;
  }
}
