package SelteVia;

/** A literal's value (see DataValue) under the name the query builders use. */
public class TypedValue extends DataValue {
  public TypedValue(DataType type, String text) {
    super(type, text);
  }
}
