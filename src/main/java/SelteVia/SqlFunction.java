package SelteVia;

/** The scalar function base (see BaseFunction) under the name some functions use. */
public abstract class SqlFunction extends BaseFunction {
  protected SqlFunction(String name, int sqlType, int minArgs, int maxArgs) {
    super(name, sqlType, minArgs, maxArgs);
  }
}
