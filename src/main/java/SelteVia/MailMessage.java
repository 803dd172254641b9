package SelteVia;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/** A growable byte buffer for message text and header blocks, read back as bytes or as text in its charset. */
public class MailMessage extends ByteArrayOutputStream
{
	private static final byte[] CRLF = {13, 10};
	private String charset = "";

	public MailMessage()
	{
	}

	public MailMessage(byte[] start)
	{
		write(start);
	}

	@Override
	public void write(byte[] data)
	{
		write(data, 0, data.length);
	}

	/** The bytes followed by CR+LF. */
	public void writeLine(byte[] data)
	{
		write(data);
		write(CRLF);
	}

	public void writeRange(byte[] data, int offset, int length)
	{
		write(data, offset, length);
	}

	public MailMessage append(byte[] data)
	{
		write(data);
		return this;
	}

	public void appendSeparator(byte[] separator)
	{
		write(separator);
	}

	public byte[] getBytes()
	{
		return toByteArray();
	}

	public void setCharset(String charset)
	{
		this.charset = charset == null ? "" : charset;
	}

	/** The text in the message charset, or in ISO-8859-1 when none is set. */
	public String getText() throws Pop3Exception
	{
		try
		{
			return toString(charset.length() > 0 ? charset : "ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new Pop3Exception(e, 10, "Unsupported charset: " + charset + ".");
		}
	}

	public static boolean startsWith(byte[] data, byte[] prefix)
	{
		if (data.length < prefix.length)
			return false;
		for (int i = 0; i < prefix.length; i++)
			if (data[i] != prefix[i])
				return false;
		return true;
	}
}
