package SelteVia;

/**
 * One "name[=value]" configuration setting: without "=" it asks for the current value, with it it
 * sets one. Names match without regard to case.
 */
public class SettingsReader
{
	private final String name;
	private final String value;

	public SettingsReader(String setting)
	{
		int pos = setting.indexOf('=');
		this.name = (pos < 0 ? setting : setting.substring(0, pos)).trim();
		this.value = pos < 0 ? null : setting.substring(pos + 1).trim();
	}

	public boolean matches(String option)
	{
		return name.equalsIgnoreCase(option);
	}

	public boolean hasOption(String option)
	{
		return matches(option);
	}

	public boolean isQuery()
	{
		return value == null;
	}

	public boolean isGetter()
	{
		return isQuery();
	}

	public String stringValue()
	{
		return value == null ? "" : value;
	}

	public String textValue()
	{
		return stringValue();
	}

	public String getStringValue()
	{
		return stringValue();
	}

	public int intValue()
	{
		return Integer.parseInt(stringValue());
	}

	public int getIntValue()
	{
		return intValue();
	}

	public boolean booleanValue()
	{
		return "true".equalsIgnoreCase(stringValue()) || "1".equals(stringValue());
	}

	public boolean getBooleanValue()
	{
		return booleanValue();
	}
}
