/*
 * Joins an attribute's values into one string. getInfo describes the formatter's delimiter input
 * and its output, and formatValues does the join, using the first parameter as the delimiter or a
 * comma when none is given.
 */
package SelteVia;

public class AttributeConcatFormatter implements Formatter {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | print([delim])]' desc='Returns a string with all the values of the attribute concatenated using the specified delimiter.'>" +
			"<ns prefix=String         name=http://www.rssbus.com/formatters/string />" +
			"<input name='delim' desc='The optional delimiter to separate values with. Default is a comma.' default=','/>" +
			"<output desc='The concatenated values.'/>" +
		"</rsb:info>";
	}
	
	@Override
	public String formatValues(String[] values, String[] parameters) throws SqlException {
		// Null or empty values raise an error instead of yielding an empty string.
		if (values == null || values.length < 1) {
			throw new SqlException(CacheStrings.getClassName(this), "Attribute value is required.");
		}

		String delim = ",";
		if (parameters != null && parameters.length > 0) {
			delim = parameters[0];
		}
		
		String result = "";
		// The delimiter goes only between values, so values {a, b, c} with delimiter ';' give
		// a;b;c.
		for (int i = 0; i < values.length; i++ ) {
			result += values[i] + (i == (values.length - 1) ? "" : delim);
		}
		
		return result;
	}
}
