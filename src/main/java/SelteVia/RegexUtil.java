package SelteVia;

/** Regular-expression helpers of the mail part. */
public class RegexUtil
{
	public static String replaceAll(String text, String regex, String replacement)
	{
		return text.replaceAll(regex, replacement);
	}
}
