/*
 * Keeps only the ASCII letters and digits of the input and drops every other character. For
 * example, "a-b 1é" gives "ab1". A null value throws NullPointerException.
 */
package SelteVia;

public class AlphanumericFilter extends BaseFormatter implements Formatter {
	@Override
	public String getInfo() {
		return new StringBuilder().append("<rsb:info title='[rss:attr | ").append(StringUtil2.formatterName(this)).append("()]' desc='Returns only the alphanumeric characters in a string.'>").append("<ns prefix=String         name=http://www.rssbus.com/formatters/string />").append("<output desc='An alphanumeric string.'/>").append("</rsb:info>").toString();
	}

	@Override
	public String format(String value, String args[])
		throws SqlException
	{
		String result = "";
		char cc[] = value.toCharArray();
		for (int i = 0; i < cc.length; i++) {
			char c = cc[i];
			// The test uses plain character ranges, so accented letters and other non-ASCII
			// letters or digits are removed too.
			if (((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))) {
				result += c;
			}
		}

		return result;
	}
}
