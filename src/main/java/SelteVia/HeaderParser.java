package SelteVia;

import java.util.Vector;

/** Splits message header lines into NamedText name/value pairs. */
public class HeaderParser
{
	/** The field name of a header line; "" for a folded continuation line or a line without a colon. */
	public static String getName(String line)
	{
		int pos = line.indexOf(':');
		if (pos < 0 || line.startsWith(" ") || line.startsWith("\t"))
			return "";
		return line.substring(0, pos).trim();
	}

	/** The value of a header line without its leading blanks; a continuation line is its own value. */
	public static String getValue(String line)
	{
		String value = getName(line).length() == 0 ? line : line.substring(line.indexOf(':') + 1);
		return value.replaceFirst("^[ \\t]+", "");
	}

	/** Adds each header of the text to the vector; continuation lines join the value before them. */
	public static void parseHeaders(Vector headers, String text)
	{
		for (String line : text.split("\r\n|\n"))
		{
			if (line.length() == 0)
				continue;
			String name = getName(line);
			if (name.length() > 0)
				headers.addElement(new NamedText(name, getValue(line)));
			else if (headers.size() > 0)
				((NamedText)headers.lastElement()).appendWord(line.trim());
		}
	}

	public static boolean hasHeader(Vector headers, String name)
	{
		for (int i = 0; i < headers.size(); i++)
			if (((NamedText)headers.elementAt(i)).hasName(name))
				return true;
		return false;
	}
}
