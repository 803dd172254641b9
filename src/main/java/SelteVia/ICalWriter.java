package SelteVia;

/** Writes iCalendar properties as "NAME:value" content lines. */
public class ICalWriter
{
	/** A property with an empty value is left out. */
	public static void writeProperty(ICalBuilder calendar, String name, String value)
	{
		if (value != null && value.length() > 0)
			calendar.appendLine(name + ":" + value);
	}
}
