package SelteVia;

/** Collects iCalendar content lines. */
public class ICalBuilder
{
	private final StringBuilder text = new StringBuilder();

	void appendLine(String line)
	{
		text.append(line).append("\r\n");
	}

	public String build()
	{
		return text.toString();
	}
}
