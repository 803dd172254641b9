package SelteVia;

import java.util.Vector;

/** Splits To and Cc header values into recipients. */
public class RecipientUtil
{
	/**
	 * Adds each comma-separated address of the value (commas inside quotes or angle brackets do not
	 * split) as a NamedText named "To" (type 0) or "Cc" (type 1).
	 */
	public static void addRecipients(Vector recipients, String value, int type)
	{
		boolean quoted = false;
		int angle = 0, start = 0;
		for (int i = 0; i <= value.length(); i++)
		{
			char c = i < value.length() ? value.charAt(i) : ',';
			if (c == '"')
				quoted = !quoted;
			else if (c == '<')
				angle++;
			else if (c == '>')
				angle--;
			else if (c == ',' && !quoted && angle <= 0)
			{
				String address = value.substring(start, Math.min(i, value.length())).trim();
				if (address.length() > 0)
					recipients.addElement(new NamedText(type == 0 ? "To" : "Cc", address));
				start = i + 1;
			}
		}
	}
}
