package SelteVia;

/** A value with the text it was given as (a literal or parameter); NULL is the SQL NULL. */
public class NullValue extends ObjectHolder {
  public static final NullValue NULL = new NullValue(null, null);
  public static final NullValue INSTANCE = NULL;

  private final String text;

  public NullValue(Object value, String text) {
    super(value);
    this.text = text;
  }

  @Override
  public String toString() {
    return text == null ? String.valueOf(getObject()) : text;
  }
}
