package SelteVia;

import java.util.Hashtable;

/**
 * The SQL functions of a connection by name (ignoring case): the built-in functions, and the
 * custom functions registered when custom functions are allowed.
 */
public class FunctionRegistry {
  private final Hashtable<String, FunctionDefinition> functions = new Hashtable<String, FunctionDefinition>();
  private boolean allowCustomFunctions;

  public FunctionRegistry() {
    for (AbstractFunction function : new AbstractFunction[] {new Atan2Function(), new ContainsFunction(), new GetDateFunction(),
        new IndexOfFunction(), new JsonMinFunction(), new PatIndexFunction(), new QuoteNameFunction(), new ReplicateFunction2(),
        new SmallDateTimeFromPartsFunction(), new ToStringFunction(), new YearFunction(), new UpperFunction(), new MinFunction(),
        new TypeCodeFunction(), new DeveloperEditionFunction("SERVERPROPERTY", DataType2.NVARCHAR)})
      functions.put(function.getName().toUpperCase(), function);
    FunctionDefinition jsonExtract = new JsonExtract();
    functions.put(jsonExtract.getName(), jsonExtract);
  }

  public void setAllowCustomFunctions(boolean allow) {
    this.allowCustomFunctions = allow;
  }

  public boolean getAllowCustomFunctions() {
    return allowCustomFunctions;
  }

  /** Adds a custom function; refused unless custom functions are allowed. */
  public void register(FunctionDefinition function) throws SqlException {
    if (!allowCustomFunctions)
      throw ErrorFactory.create("FunctionRegistry", ErrorFactory.localize("Custom functions are not allowed."), null);
    functions.put(function.getName().toUpperCase(), function);
  }

  public FunctionDefinition get(String name) {
    return findFunction(name);
  }

  public FunctionDefinition findFunction(String name) {
    return name == null ? null : functions.get(name.toUpperCase());
  }

  /** Evaluates the named function on the argument values; an unknown name is an error. */
  public Object evaluate(String name, Object[] args) throws Exception {
    FunctionDefinition function = findFunction(name);
    if (function == null)
      throw ErrorFactory.create("FunctionRegistry", ErrorFactory.localize("The function {0} is not known.", name), null);
    return function.evaluate(args);
  }
}
