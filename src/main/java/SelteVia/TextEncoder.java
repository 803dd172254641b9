package SelteVia;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text and header codec of the mail part: bytes to text in the current charset (ISO-8859-1 when none
 * is set), RFC 2047 encoded words in header values, and header folding.
 */
public class TextEncoder
{
	private static final Pattern ENCODED_WORD =
		Pattern.compile("=\\?([^?]+)\\?([BbQq])\\?([^?]*)\\?=(?:[ \\t\\r\\n]+(?==\\?))?");
	private static final Pattern CHARSET_PARAM =
		Pattern.compile(";\\s*charset\\s*=\\s*\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);

	private String charset = "";

	public static byte[] encodeWithCharset(String text, String charset) throws UnsupportedEncodingException
	{
		return text.getBytes(charset);
	}

	public static byte[] encodeDefault(String text)
	{
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	public void reset()
	{
		charset = "";
	}

	public void setCharset(String charset)
	{
		this.charset = charset == null ? "" : charset;
	}

	public String getCharset()
	{
		return charset;
	}

	/** Takes the charset parameter of a Content-Type value, if it has one. */
	public void setContentType(String contentType)
	{
		Matcher m = CHARSET_PARAM.matcher(contentType);
		if (m.find())
			charset = m.group(1);
	}

	private Charset currentCharset()
	{
		return charset.length() > 0 && Charset.isSupported(charset) ? Charset.forName(charset) : StandardCharsets.ISO_8859_1;
	}

	public byte[] encode(String text)
	{
		return text.getBytes(currentCharset());
	}

	public String decode(byte[] data)
	{
		return new String(data, currentCharset());
	}

	public String decodeBytes(byte[] data)
	{
		return decode(data);
	}

	/** Decodes the RFC 2047 encoded words of a header value; blanks between two encoded words go. */
	public String decodeHeader(String value)
	{
		Matcher m = ENCODED_WORD.matcher(value);
		StringBuffer out = new StringBuffer();
		while (m.find())
		{
			String text = m.group(3);
			byte[] bytes;
			if (m.group(2).equalsIgnoreCase("B"))
				bytes = Base64.getMimeDecoder().decode(text);
			else
				bytes = decodeQ(text.replace('_', ' '));
			String cs = m.group(1);
			int star = cs.indexOf('*');
			cs = star < 0 ? cs : cs.substring(0, star);
			m.appendReplacement(out, Matcher.quoteReplacement(
				new String(bytes, Charset.isSupported(cs) ? Charset.forName(cs) : StandardCharsets.ISO_8859_1)));
		}
		m.appendTail(out);
		return out.toString();
	}

	private static byte[] decodeQ(String text)
	{
		byte[] in = text.getBytes(StandardCharsets.ISO_8859_1);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < in.length; i++)
		{
			if (in[i] == '=' && i + 2 < in.length
				&& Character.digit(text.charAt(i + 1), 16) >= 0 && Character.digit(text.charAt(i + 2), 16) >= 0)
			{
				out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
				i += 2;
			}
			else
				out.write(in[i]);
		}
		return out.toByteArray();
	}

	/** A value with characters outside ASCII becomes one RFC 2047 "B" word in the charset (UTF-8 when none is set). */
	public String encodeValue(String value)
	{
		for (int i = 0; i < value.length(); i++)
		{
			if (value.charAt(i) > 126)
			{
				String cs = charset.length() > 0 ? charset : "UTF-8";
				return "=?" + cs + "?B?" + Base64.getEncoder().encodeToString(value.getBytes(Charset.forName(cs))) + "?=";
			}
		}
		return value;
	}

	/** "name: value" folded before a blank wherever a line would pass the width. */
	public String foldHeader(String header, String value, int width)
	{
		StringBuilder out = new StringBuilder(header);
		int lineStart = 0;
		for (String word : value.split(" ", -1))
		{
			if (out.length() > header.length())
			{
				if (out.length() - lineStart + 1 + word.length() > width)
				{
					out.append("\r\n");
					lineStart = out.length();
				}
				out.append(' ');
			}
			out.append(word);
		}
		return out.toString();
	}
}
