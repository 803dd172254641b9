package SelteVia;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Quoted-printable (RFC 2045) and base64 encoding and decoding from input to output. The caller
 * sets input and output before each step; the lock guards the one state shared by its steps.
 */
public class StreamState
{
	public InputStream input;
	public OutputStream output;
	private final Object lock;

	public StreamState(InputStream input, Object lock)
	{
		this.input = input;
		this.lock = lock;
	}

	public void decodeBase64() throws IOException
	{
		synchronized (lock)
		{
			Base64.getMimeDecoder().wrap(input).transferTo(output);
		}
	}

	/** Base64 in lines of 76 characters; the output is left open. */
	public void encodeBase64() throws IOException
	{
		synchronized (lock)
		{
			OutputStream encoder = Base64.getMimeEncoder().wrap(new FilterOutputStream(output)
			{
				@Override
				public void close() throws IOException
				{
					flush();
				}
			});
			input.transferTo(encoder);
			encoder.close();
		}
	}

	/**
	 * "=XX" becomes the byte, a soft line break "=" CR LF goes. An invalid escape is kept as it
	 * stands when ignoreInvalid is set, else it fails.
	 */
	public void decodeQuotedPrintable(boolean ignoreInvalid) throws IOException
	{
		synchronized (lock)
		{
			byte[] in = input.readAllBytes();
			for (int i = 0; i < in.length; i++)
			{
				if (in[i] != '=')
				{
					output.write(in[i]);
					continue;
				}
				if (i + 2 < in.length && in[i + 1] == '\r' && in[i + 2] == '\n')
					i += 2;
				else if (i + 1 < in.length && in[i + 1] == '\n')
					i += 1;
				else if (i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0 && Character.digit(in[i + 2], 16) >= 0)
				{
					output.write(Character.digit(in[i + 1], 16) * 16 + Character.digit(in[i + 2], 16));
					i += 2;
				}
				else if (ignoreInvalid)
					output.write(in[i]);
				else
					throw new Pop3Exception(305, "Invalid quoted-printable encoding.");
			}
		}
	}

	/**
	 * Line breaks (CR LF) stay; "=", controls, bytes above 126 and a blank before a line break
	 * become "=XX"; lines are broken softly before 76 characters.
	 */
	public void encodeQuotedPrintable() throws IOException
	{
		synchronized (lock)
		{
			byte[] in = input.readAllBytes();
			int column = 0;
			for (int i = 0; i < in.length; i++)
			{
				int b = in[i] & 0xFF;
				if (b == '\r' && i + 1 < in.length && in[i + 1] == '\n')
				{
					output.write(new byte[] {'\r', '\n'});
					i++;
					column = 0;
					continue;
				}
				boolean lineEnd = i + 1 == in.length || in[i + 1] == '\r';
				String piece = (b == '=' || b > 126 || (b < 32 && b != '\t') || ((b == ' ' || b == '\t') && lineEnd))
					? String.format("=%02X", b) : String.valueOf((char)b);
				if (column + piece.length() > 75)
				{
					output.write(new byte[] {'=', '\r', '\n'});
					column = 0;
				}
				output.write(StringUtil2.toAsciiBytes(piece));
				column += piece.length();
			}
		}
	}
}
