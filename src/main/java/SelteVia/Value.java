package SelteVia;

/** A value in a row of the local SQL evaluator (see Row, Tuple, ObjectHolder). */
public interface Value {
  Object getObject();

  default boolean isNull() {
    return getObject() == null;
  }

  /** Orders numbers by value and other values by their natural order, NULL first. */
  @SuppressWarnings("unchecked")
  default int compare(Value other) {
    Object a = getObject(), b = other == null ? null : other.getObject();
    if (a == null || b == null)
      return a == null ? (b == null ? 0 : -1) : 1;
    if (a instanceof Number && b instanceof Number)
      return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    return ((Comparable<Object>) a).compareTo(b);
  }

  /** The java.sql.Types code of the value. */
  default int getType() {
    Object o = getObject();
    return o == null ? java.sql.Types.NULL : o instanceof Boolean ? java.sql.Types.BOOLEAN
        : o instanceof Number ? java.sql.Types.DOUBLE : o instanceof DateTimeValue ? java.sql.Types.TIMESTAMP : java.sql.Types.VARCHAR;
  }
}
