/*
 * Implements REPLICATE by concatenating the first argument as many times as the integer in the
 * second.
 */
package SelteVia;

/**
 * The ReplicateFunction class implements the
 * REPLICATE function.
 * 
 * 
 */
public class ReplicateFunction extends StringFunctionBase implements Formatter {

    @Override
    public String getInfo() {
    	// Describes the function's signature, its two required inputs and its output in rsb:info
    	// markup.
    	return "<rsb:info " +
    	"title='REPLICATE ( string_expression ,integer_expression ) ' " +
    	"desc='Repeats the string value the specified number of times.'>" +
    	"<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" +
    	"<input name='string_expression' desc='The string to replicate.' req='true' />" +
    	"<input name='integer_expression' desc='The repeat count.' req='true' />" + 
    	"<output desc='The replicated string.'/>" + 
   		"</rsb:info>";
    }

    @Override
    public String evaluate(String args[]) throws SqlException {

        // Exactly two arguments are required, even though a null first argument is returned early.
        if (args.length != 2)
            throw FunctionErrors.create(
                Utils.nameOf(this),
                "You must set two parameters.", new Object[0]);

        // check arguments

        if(args[0] == null)
            return "";

        // A null first argument has already returned the empty string. Text that is not an
        // integer, including a null count, fails parseInt and becomes a function error.
        int ct = 0;

        try {
        	ct = Integer.parseInt(args[1]);
        } catch (Exception ex) {
            throw FunctionErrors.create(
                    "replicate",
		            "You must provide a positive number for the repeat count.", new Object[0]);
        }

        // A count of zero or less returns null, not the empty string.
        if (ct < 1)
        	return null;

        StringBuffer sb = new StringBuffer();
        String s = args[0];

	    // E.g. ("ab", "3") appends three times and returns ababab.
	    while (ct > 0) {
	        sb.append(s);
	        ct--;
	    }

        return sb.toString();
    }
}
