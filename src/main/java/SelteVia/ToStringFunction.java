/*
 * TOSTRING function: converts its one argument with ValueConverter.asString using "" as default,
 * and returns an empty string when there are no arguments.
 */
package SelteVia;

public class ToStringFunction extends BaseFunction
{
    public ToStringFunction()
    {
        super("TOSTRING", 12, 1, 1);
    }

	@Override
	public Object evaluate(Object[] aArgs) throws Exception
	{
	   checkArguments(aArgs);
	   
	   if (aArgs == null || aArgs.length <= 0)
	      return "";
	   
	   return ValueConverter.asString(aArgs[0], "");
	}

}
