package SelteVia;

import java.util.Hashtable;

/**
 * The SQL functions of a connection by name (ignoring case): the built-in functions, and the
 * custom functions registered when custom functions are allowed.
 */
public class FunctionRegistry implements CustomFunctions {
  private final Hashtable<String, FunctionDefinition> functions = new Hashtable<String, FunctionDefinition>();
  private boolean allowCustomFunctions;

  public FunctionRegistry() {
    for (AbstractFunction function : new AbstractFunction[] {new Atan2Function(), new ContainsFunction(), new GetDateFunction(),
        new IndexOfFunction(), new JsonMinFunction(), new PatIndexFunction(), new QuoteNameFunction(), new ReplicateFunction2(),
        new SmallDateTimeFromPartsFunction(), new ToStringFunction(), new YearFunction(), new UpperFunction(), new MinFunction(),
        new TypeCodeFunction(), new DeveloperEditionFunction("SERVERPROPERTY", DataType2.NVARCHAR)})
      functions.put(function.getName().toUpperCase(), function);
  }

  public void setAllowCustomFunctions(boolean allow) {
    this.allowCustomFunctions = allow;
  }

  public boolean getAllowCustomFunctions() {
    return allowCustomFunctions;
  }

  /** The custom functions registered in the process; a connection uses them when it allows custom functions. */
  private static final Hashtable<String, FunctionDefinition> customFunctions = new Hashtable<String, FunctionDefinition>();

  /** Adds a custom function for every connection that allows custom functions (AllowCustomFunctions). */
  public static void register(FunctionDefinition function) {
    customFunctions.put(function.getName().toUpperCase(), function);
  }

  public FunctionDefinition get(String name) {
    return findFunction(name);
  }

  public FunctionDefinition findFunction(String name) {
    if (name == null)
      return null;
    FunctionDefinition function = functions.get(name.toUpperCase());
    if (function == null && allowCustomFunctions)
      function = customFunctions.get(name.toUpperCase());
    return function;
  }

  /** Evaluates the named function on the argument values; an unknown name is an error. */
  public Object evaluate(String name, Object[] args) throws Exception {
    FunctionDefinition function = findFunction(name);
    if (function == null)
      throw ErrorFactory.create("FunctionRegistry", ErrorFactory.localize("The function {0} is not known.", name), null);
    return function.evaluate(args);
  }
}
