package SelteVia;

/** Encodes text for a mail command or header: text outside ASCII becomes an RFC 2047 encoded word in UTF-8. */
public class CommandEncoder
{
	public static String encode(String text)
	{
		return new TextEncoder().encodeValue(text);
	}
}
