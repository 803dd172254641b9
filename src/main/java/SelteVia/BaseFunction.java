package SelteVia;

/** A built-in scalar function with a java.sql.Types result and an argument range. */
public abstract class BaseFunction extends AbstractFunction {
  protected BaseFunction(String name, int sqlType, int minArgs, int maxArgs) {
    super(name, null, sqlType, minArgs, maxArgs);
  }
}
