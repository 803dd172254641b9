package SelteVia;

/** The value of a literal: its kind and its text (null for NULL). */
public class DataValue extends ValueDescriptor {
  private final DataType type;
  private final String text;

  public DataValue(DataType type, String text) {
    super(type == null ? DataType.NULL : type);
    this.type = type == null ? DataType.NULL : type;
    this.text = text;
  }

  public DataType getTypeKind() {
    return type;
  }

  /** A number, a Boolean or the text; null for NULL. */
  public Object getValue() {
    if (text == null || type == DataType.NULL)
      return null;
    if (type == DataType.NUMBER)
      return text.matches("-?\\d+") && text.length() < 19 ? (Object) Long.valueOf(text) : (Object) Double.valueOf(text);
    if (type == DataType.BOOLEAN)
      return Boolean.valueOf(text);
    return text;
  }

  public String asString(String fallback) {
    return text == null ? fallback : text;
  }

  public String getStringOrDefault(String fallback) {
    return asString(fallback);
  }

  public int asInt(int fallback) {
    try {
      return text == null ? fallback : (int) Double.parseDouble(text);
    } catch (NumberFormatException e) {
      return fallback;
    }
  }

  @Override
  public String toString() {
    return text;
  }

  /** The value as text; the pattern is for values with a format of their own (none here). */
  public String format(String pattern) {
    return asString(null);
  }
}
