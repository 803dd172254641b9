/*
 * Formatter that reports runtime details from Java system properties, chosen by its first argument
 * case-insensitively: version, osversion, osname, username or majorversion. The input value is
 * ignored. No argument, an empty argument or an unknown one all give "java".
 */
package SelteVia;

import java.util.Properties;

public class PlatformInfo extends FormatterSupport implements Formatter {
	@Override
	public String getInfo() {
		return "<rsb:info title='platform([detail])' desc='Returns various aspects of the current runtime.'><input name='detail' desc='The optional information sought about the platform. If detail is not specified, Java or .NET is returned. The allowed values are osname, osversion, version, username.' values='osname, osversion, version, username'/><output desc='The platform information.'/></rsb:info>";
	}

	@Override
	public String format(String value, String args[])
		throws SqlException
	{
		String result = "";
		if (args.length < 1) {
			return "java";
		}
		String type = args[0];
		if (StringUtil2.isNullOrEmpty(type)) {
			return "java";
		}
		Properties p = System.getProperties();
		type = type.toLowerCase();
		if (type.equals("version")) {
			// getProperty returns null for an absent property, so the result can be null.
			result = p.getProperty("java.version");
		} else if (type.equals("osversion")) {
			result = p.getProperty("os.version");
		} else if (type.equals("osname")) {
			result = p.getProperty("os.name");
		} else if (type.equals("username")) {
			result = p.getProperty("user.name");
		} else {
			if (type.equals("majorversion")) {
				result = p.getProperty("java.specification.version");
			} else {
				result = "java";
			}
		}
		return result;
	}
}
