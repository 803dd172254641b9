package SelteVia;

/** The SQL NULL in a row, e.g. the padding of an outer join. */
public class NullValue extends ObjectHolder {
  public static final NullValue INSTANCE = new NullValue();

  private NullValue() {
    super(null);
  }
}
