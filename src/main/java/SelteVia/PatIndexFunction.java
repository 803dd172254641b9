/*
 * Finds the 1-based position where a LIKE-style pattern first matches the text by turning the
 * pattern into a regular expression: a leading or trailing % becomes an open end, and each _
 * matches one character.
 */
package SelteVia;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatIndexFunction extends BaseFunction {
	public PatIndexFunction() {
		super("PATINDEX", 4, 2, 2);
	}

	@Override
	public Object evaluate(Object[] args)
		throws Exception {
		checkArguments(args);
		if ((args[0] != null) && (converter.toText(args[0], (String) null).length() > 0)) {
			String pattern = converter.toText(args[0], (String) null);
			boolean leadingPercent = pattern.startsWith("%");
			boolean trailingPercent = pattern.endsWith("%");
			String regex = "";
			if (leadingPercent && trailingPercent) {//%BLGH%
				regex = pattern.substring(1,
					pattern.length() - 1);
			} else if (leadingPercent && !trailingPercent) {//%BLGH
				regex = pattern.substring(1) + "$";
			} else if (!leadingPercent && trailingPercent) {//BLGH%
				regex = "^" +
					pattern.substring(0, pattern.length() - 1);
			} else {
				// A pattern with no % at either end returns 0 without searching.
				return 0;
			}
			//replace all _ wildcards to .
			StringBuffer buffer = new StringBuffer();

			for (int i = 0; i < regex.length(); i++) {
				char ch = regex.charAt(i);
				if (ch == '_') {//BLGH_ -> BLGH.
					//to match exactly 1 char
					buffer.append(".");
				} else {
					buffer.append(ch);
				}
			}

			regex = buffer.toString();
			Pattern compiled = Pattern.compile(regex);
			String text = converter.toText(args[1], (String) null);
			if (text == null) {
				return null;
			}
			Matcher matcher = compiled.matcher(text);
			// Example: pattern 'b_d%' becomes '^b.d', so for text 'bcd' the match starts at 0 and
			// 1 is returned.
			if (matcher.find()) {
				return matcher.start() + 1;//start index
			}
			return 0;
		}
		// A null or empty pattern gives null.
		return null;
	}
}
