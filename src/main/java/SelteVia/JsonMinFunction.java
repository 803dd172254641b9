/*
 * Finds the smallest number among the values that JsonValues.collect draws from the string forms
 * of the arguments, skipping empty entries.
 */
package SelteVia;

import java.util.Iterator;
import java.util.Vector;

public class JsonMinFunction extends BaseFunction
{

	public JsonMinFunction()
	{
		super("JSON_MIN", 8, 1, 2);
	}

	@Override
	public Object evaluate(Object params[])
		throws Exception
	{
		checkArguments(params);
		String values[] = new String[params.length];
		for(int cindex = 0; cindex < params.length; cindex++)
		{
			Object param = params[cindex];
			values[cindex] = Converter.asString(param, (String)null);
		}

		Vector valueColl = JsonValues.collect(values);
		// Starts at Double.MAX_VALUE, so if no non-empty value is collected that maximum is
		// returned. Example: collected "3", "", "-1.5" gives -1.5.
		double jsonMin = 1.7976931348623157E+308D;
		String value;
		for(Iterator iterator = valueColl.iterator(); iterator.hasNext(); )
		{
			value = (String)iterator.next();
			if(!StringUtil2.isNullOrEmpty(value))
				try
				{
					double jsonVal = Converter.asDouble(value, 0.0D);
					if(jsonVal < jsonMin)
						jsonMin = jsonVal;
				}
				catch(Exception exc)
				{
					// Any conversion failure is reported as a Function error that names the
					// offending value.
					throw ErrorFactory.create("Function", ErrorFactory.format("The value {0} is not a numeric.", new Object[] {
						value
					}), new Object[0]);
				}
		}

		return Double.valueOf(jsonMin);
	}
}
