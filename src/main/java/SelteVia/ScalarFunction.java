package SelteVia;

/**
 * Base of the SQL-style functions (ASCII, REVERSE, DATEADD ...): the attribute value is the first
 * argument, followed by the formatter's own arguments.
 */
public abstract class ScalarFunction implements Formatter {
  public abstract String evaluate(String[] args) throws CacheException;

  @Override
  public String format(String value, String[] args) throws CacheException {
    String[] all = new String[args.length + 1];
    all[0] = value;
    System.arraycopy(args, 0, all, 1, args.length);
    return evaluate(all);
  }
}
