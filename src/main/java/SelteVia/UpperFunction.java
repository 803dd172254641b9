/*
 * Implements a one-argument UPPER SQL function: null stays null, and any other value is converted
 * to a string and uppercased.
 */
package SelteVia;

import java.sql.Types;

public class UpperFunction extends SqlFunction
{
	public UpperFunction()
	{
		super("UPPER", Types.VARCHAR, 1, 1);
	}
	
	@Override
	public Object evaluate(Object[] args) throws Exception
	{
		checkArgs(args);
		if (args[0] == null)
			return null;
		
		return converter.asString(args[0],"").toUpperCase();
	}

}
