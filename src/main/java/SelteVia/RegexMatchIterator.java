package SelteVia;

import java.util.regex.Matcher;

/**
 * The RegexMatchIterator class provides a simple interface
 * for result and collection data from the java.util.regex
 * classes.
 * 
 * 
 */
class RegexMatchIterator {

	private boolean found;
	private int start, end, previousEnd;
	private Matcher m;
	private String input;

	/**
	 * The constructor resets, which runs the first find, so hasMatch reports whether the input
	 * matches at all.
	 */
	public RegexMatchIterator(String i, Matcher mat) {
		input = i;
		m = mat;
		reset();
	}

	public boolean hasMatch() {
		return found;
	}

	public boolean find() {
		boolean r = false;
		if (m != null) {
			r = m.find();
			if (r) {
				// previousEnd keeps the end of the prior match. start and end change only on
				// success.
				previousEnd = end;
				start = m.start();
				end = m.end();
			}
		}
		return r;
	}

	public boolean isGroupEmpty(int g) {
		String lit = group(g);
		return (lit == null || lit.length() == 0);
	}
	
	/**
	 * Valid only after a successful find.
	 */
	public String group(int g) {
		return m.group(g);
	}

	/**
	 * Rewinds the matcher and finds the first match again. found is set only here, not by find().
	 */
	public void reset() {
		if (m != null) {
			m.reset();
		}
		start = 0;
		end = 0;
		previousEnd = 0;
		found = find();
	}

	public void appendReplacement(StringBuffer sb, String s) {
		m.appendReplacement(sb, s);
	}

	public String remainingText() {
		return input.substring(end);
	}

	/**
	 * Replacements run only when there is a match, because appendReplacement requires a current
	 * match. The final reset leaves the iterator at the first match again.
	 */
	public void replaceAllInto(StringBuffer sb, String s) {

		reset();
		if (found) {
			do {
				appendReplacement(sb, s);
			} while (find());
		}
		// The text after the last match is appended unchanged.
		sb.append(remainingText());
		reset();
		
	}
	
	public String replaceAll(String s) {
		StringBuffer sb = new StringBuffer();
		replaceAllInto(sb, s);
		return sb.toString();
	}
}
