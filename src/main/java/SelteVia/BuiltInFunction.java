package SelteVia;

/**
 * The built-in SQL functions evaluated by the engine itself, as for SELECT UPPER('a') with no FROM:
 * literal arguments are passed as values and nested calls are evaluated first.
 */
public class BuiltInFunction {
  private static final FunctionRegistry REGISTRY = new FunctionRegistry();

  /** The built-in function of that name (ignoring case), or null. */
  public static AbstractFunction lookup(String name) {
    return (AbstractFunction) REGISTRY.findFunction(name);
  }

  /**
   * Evaluates the call for the given connection. SERVERPROPERTY is handed the call itself, as it
   * reads its argument unevaluated.
   */
  public static Object evaluate(Object connection, FunctionCall call) throws Exception {
    AbstractFunction function = lookup(call.getName());
    if (function == null)
      throw ErrorFactory.create("Function", ErrorFactory.localize("The function {0} is not known.", call.getName()), null);
    if (function instanceof DeveloperEditionFunction)
      return function.evaluate(new Object[] {call});
    Object[] args = new Object[call.getArgs().size()];
    for (int i = 0; i < args.length; i++) {
      Identifier arg = call.getArgs().get(i);
      if (arg instanceof FunctionCall)
        args[i] = evaluate(connection, (FunctionCall) arg);
      else if (SqlParser.isLiteral(arg))
        args[i] = ((Literal) arg).getValue().getValue();
      else
        throw ErrorFactory.create("Function", ErrorFactory.localize("The argument {0} of {1} is not a value.", arg, call.getName()), null);
    }
    return function.evaluate(args);
  }
}
