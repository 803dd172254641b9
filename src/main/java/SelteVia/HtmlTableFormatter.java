/*
 * Renders an item as an HTML page. header and footer open and close html/body, and table writes
 * one row per attribute name in sorted order. Each row pairs the name with the value stored under
 * name + "#1", and both cells are HTML-escaped.
 */
package SelteVia;

import java.util.Arrays;

/**
 * Formats the attributes of an item as an HTML table.
 * 
 *
 */
class HtmlTableFormatter implements ItemSerializer {

	@Override
	public String footer() throws SqlException {
		return "</body></html>";
	}

	@Override
	public String header(Column item, String[] filter) throws SqlException {
		return "<html><body>";
	}

	@Override
	public String table(Column item) throws SqlException {
		String out = "<table>";
		
		String a[] = item.getNames();
		// Sorting gives rows in alphabetical order, e.g. names {"z", "a"} produce the "a" row
		// first.
		Arrays.sort(a);
		
		for (int n = 0; n < a.length; n++) {
			String v = item.findValue(a[n] + "#1");
			// When findValue returns null, htmlEncode returns null, and string concatenation
			// writes the text "null" into the cell.
			out += "<tr><td>" + htmlEncode(a[n]) + "</td><td>" + htmlEncode(v) + "</td></tr>";
		}
		return out + "</table>";
	}

	/**
	 * Escapes the five HTML-special characters; e.g. a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
	 */
	private static String htmlEncode(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	@Override
	public String info() {
		return "<rsb:info title='[item.*]' descr='Formats the attributes of an item as a HTML table.'/>";
	}

}
