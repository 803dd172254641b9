package SelteVia;

/** Wraps one object; two wrappers are equal when their objects are. */
public class ObjectWrapper {
  private final Object object;

  public ObjectWrapper(Object o) {
    this.object = o;
  }

  public Object getObject() {
    return object;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof ObjectWrapper && java.util.Objects.equals(object, ((ObjectWrapper) other).object);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hashCode(object);
  }

  @Override
  public String toString() {
    return String.valueOf(object);
  }
}
