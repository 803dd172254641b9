package SelteVia;

/**
 * Base of the SQL functions written as formatters (JSON_EXTRACT): a ScalarFunction that the SQL
 * function registry also holds, under the name its info title gives, with the arguments as text.
 */
public abstract class SqlFunctionBase extends ScalarFunction implements FunctionDefinition {
  public String getName() {
    return FormatterRegistry.nameOf(this).toUpperCase();
  }

  public boolean isServerSide() {
    return false;
  }

  public Object evaluate(Object[] args) throws Exception {
    String[] values = new String[args.length];
    for (int i = 0; i < args.length; i++)
      values[i] = Converter.asString(args[i], (String) null);
    return evaluate(values);
  }
}
