/*
 * Provides a REVERSE scalar function: getInfo returns an XML-style description of its single
 * string input and its output, and evaluate returns that string with its characters in reverse
 * order.
 */
package SelteVia;

public class ReverseFunction extends ScalarFunction implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='REVERSE ( string_expression )' desc='Returns the reverse order of the string expression.'>" +
				"<ns prefix=SqlString         name=http://www.acme.example/formatters/string />" +
                "<input name='string_expression' desc='The string.' required='true' />" +
                "<output desc='The reversed string.'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] args)
        throws SqlException {

		// Any number of arguments other than one raises an error, so the null check below never
		// sees an empty array.
		if(args.length != 1) {
	        throw FunctionErrors.newException("reverse", "You must set one parameter.");
		}

		if (args[0] == null) return null;

		// For example, "abc" becomes "cba".
		StringBuffer t = new StringBuffer(args[0]);
    	return t.reverse().toString();
    }

}
