/*
 * Evaluates INDEXOF over two or three arguments. After checkArgs, a null first or second argument
 * raises a localized invalid-parameter error. Otherwise all arguments become text and go to
 * StringHelper.indexOf as the first argument plus an array of the rest. The resulting text is
 * converted with values.toNumber, with -1 passed as the fallback.
 */
package SelteVia;

public class IndexOfFunction extends BaseFunction {

  private static final StringHelper functionHelper = new StringHelper();

  public IndexOfFunction() {
    super("INDEXOF", 4, 2, 3);
  }

  @Override
  public Object evaluate(Object[] args) throws Exception {
    checkArgs(args);

    if (args[0] == null || args[1] == null)
      throw FunctionErrors.create("Function", FunctionErrors.localize("The parameter is not a valid value."), new Object[0]);

    String location;
    if (args.length == 2)
      location = functionHelper.indexOf(values.toText(args[0], (String) null), new String[] {
        values.toText(args[1], (String) null)
      });
    else
      location = functionHelper.indexOf(values.toText(args[0], (String) null), new String[] {
        values.toText(args[1], (String) null), values.toText(args[2], (String) null)
      });

    return values.toNumber(location, -1);
  }

}
