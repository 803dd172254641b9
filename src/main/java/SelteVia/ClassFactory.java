package SelteVia;

/** Creates instances of classes named at run time (operations ...). */
public class ClassFactory {
  public static Object create(Class type) throws ReflectiveOperationException {
    return type.getDeclaredConstructor().newInstance();
  }
}
