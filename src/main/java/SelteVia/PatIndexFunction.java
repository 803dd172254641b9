package SelteVia;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatIndexFunction extends BaseFunction {
	public PatIndexFunction() {
		super("PATINDEX", 4, 2, 2);
	}

	@Override
	public Object evaluate(Object[] parameters1)
		throws Exception {
		checkArguments(parameters1);
		// A null or empty pattern returns null. A pattern with no leading or trailing % returns 0.
		if ((parameters1[0] != null) && (converter.toText(parameters1[0], (String) null).length() > 0)) {
			String schedulePattern1 = converter.toText(parameters1[0], (String) null);
			boolean startWithTripleDot1 = schedulePattern1.startsWith("%");
			boolean endWithTripleDot1 = schedulePattern1.endsWith("%");
			String regularExpression1 = "";
			// "%ab%" matches anywhere, "%ab" becomes "ab$", and "ab%" becomes "^ab".
			if (startWithTripleDot1 && endWithTripleDot1) {//%BLGH%
				regularExpression1 = schedulePattern1.substring(1,
					schedulePattern1.length() - 1);
			} else if (startWithTripleDot1 && !endWithTripleDot1) {//%BLGH
				regularExpression1 = schedulePattern1.substring(1) + "$";
			} else if (!startWithTripleDot1 && endWithTripleDot1) {//BLGH%
				regularExpression1 = "^" +
					schedulePattern1.substring(0, schedulePattern1.length() - 1);
			} else {
				return 0;
			}
			//replace all _ wildcards to .
			StringBuffer buffer1 = new StringBuffer();

			for (int i = 0; i < regularExpression1.length(); i++) {
				char ch1 = regularExpression1.charAt(i);
				if (ch1 == '_') {//BLGH_ -> BLGH.
					//to match exactly 1 char
					buffer1.append(".");
				} else {
					// Other characters enter the regex as they are, so regex metacharacters keep
					// their regex meaning.
					buffer1.append(ch1);
				}
			}

			regularExpression1 = buffer1.toString();
			Pattern pattern1 = Pattern.compile(regularExpression1);
			String expression1 = converter.toText(parameters1[1], (String) null);
			if (expression1 == null) {
				return null;
			}
			Matcher matcher1 = pattern1.matcher(expression1);
			if (matcher1.find()) {
				// The result is a 1-based start, so "%b%" against "abc" returns 2. No match
				// returns 0.
				return matcher1.start() + 1;//start index
			}
			return 0;
		}
		return null;
	}
}
