/*
 * Wraps a string in delimiters so it forms a delimited identifier, doubling every closing
 * delimiter inside it. Null, empty or over-128-character input yields null.
 */
package SelteVia;

/**
 * The QuoteName function returns a Unicode string with the delimiters added to make the input string a valid delimited identifier.
 */

public class QuoteNameFunction extends BaseFunction {

	public QuoteNameFunction() {
		super("QUOTENAME",  12, 1, 2);
	}

	@Override
	public Object evaluate(Object[] args) throws Exception {
		
		checkArguments(args);

		if (args[0] == null || converter.asString(args[0], (String) null).length() <= 0 ||
				converter.asString(args[0], (String) null).length() > 128)
			return null;
		
		String target = converter.asString(args[0], (String) null);
		
        // Only the first character of the optional second argument is used; without one, or when
        // it is empty, brackets are the default.
        char quote = ']';
        if (args.length > 1 && args[1] != null && converter.asString(args[1], (String) null).length() > 0)
        	quote = converter.asString(args[1], (String) null).charAt(0);

        // '[' and ']' both select the bracket pair, with '[' opening and ']' closing and being
        // doubled.
        if (quote == '[')
        	quote = ']';
        
        StringBuffer buffer = new StringBuffer();
        if (quote == ']')
        	buffer.append('[');
        else
        	buffer.append(quote);

        // E.g. a]b gives [a]]b]; with quote " the input a"b gives "a""b".
        for (int i = 0; i < target.length(); i++)  {
        	char c = target.charAt(i);

        	if (c == quote)
        		buffer.append(c).append(c);
        	else
        		buffer.append(c);
        }

        buffer.append(quote);
        return buffer.toString();
	}
}
