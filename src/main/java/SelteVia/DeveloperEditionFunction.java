/*
 * Evaluates a function call whose first argument is a literal. For "EDITION", in any letter case,
 * it returns a developer-edition label with a bit width taken from os.arch. Any other input gives
 * an empty string, and exceptions are wrapped in a FunctionException.
 */
package SelteVia;

class DeveloperEditionFunction extends AbstractFunction
{
	public DeveloperEditionFunction(String name, DataType2 functionType)
	{
		super(name, functionType, 12, 1, 1);
	}

	@Override
	public Object evaluate(Object[] args) throws FunctionException
	{
		if (args == null || args.length < 1 || !(args[0] instanceof FunctionCall))
		{
			return "";
		}
		FunctionCall func = (FunctionCall)args[0];
		Identifier id = func.getArguments().get(0);

		try
		{
			if (id instanceof Literal)
			{
				String literal = ((Literal)id).getValue().getStringOrDefault("");
				if (literal.equalsIgnoreCase("EDITION"))
				{
					String arch = System.getProperty("os.arch");
					// Every architecture other than exactly "x86" is labelled 64-bit, for example
					// "amd64" or "aarch64".
					if (!arch.equals("x86"))
					{
						return "Developer Edition (64-bit)";
					}
					return "Developer Edition (32-bit)";
				}
			}
		}
		catch (Exception ex)
		{
			throw new FunctionException(16, ErrorFormatter.format(ex));
		}
		return "";
	}

}
