package SelteVia;

/** The result of a condition evaluated over a row. */
public class BoolValue extends ObjectHolder {
  public static final BoolValue TRUE = new BoolValue(true);

  public BoolValue(boolean value) {
    super(Boolean.valueOf(value));
  }
}
