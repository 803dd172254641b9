package SelteVia;

/** Base of the settings objects that can be copied with clone(). */
public class BaseObject implements Cloneable {
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
