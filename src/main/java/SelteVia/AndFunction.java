/*
 * Formatter that treats the input and its first argument as booleans and returns the text "true"
 * only when both are true. It also describes its usage in an info XML string.
 */
package SelteVia;

public class AndFunction extends BaseFormatter implements Formatter {
	
	@Override
	public String getInfo() {
        return "<rsb:info title='[rss:attr | and(value)]' " +
               "desc='Returns the AND of two values.  The values provided " +
               "on each side must be 1/0, yes/no or true/false.'>" + 
               "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" + 
               "<input name='value' desc='The boolean value to compare by.' required='true' />" +
               "<output desc='The binary AND of the two inputs.'/>" +
               "</rsb:info>";
	}
	
	@Override
	public String format(String input, String[] args) throws CacheException{
		// An empty argument array is refused before the input is read.
		if (args.length < 1) {
			throw new CacheException(CacheStrings.sourceName(this), "You must provide one parameter.");
		} else {
			try {
				// A false input, or one toBoolean cannot read, gives "false" without looking at
				// the argument.
				if (!CacheStrings.toBoolean(input,false))
					return "false";
			} catch (Exception ex) {
				return "false";
			}
			try {
				// Only args[0] is read and any further arguments are ignored. An argument
				// toBoolean cannot read also yields "false".
				if (CacheStrings.toBoolean(args[0],false))
					return "true";
				else
					return "false";
			} catch (Exception ex) {
				return "false";
			}
		}
	}
}
