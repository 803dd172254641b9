package SelteVia;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream up to a delimiter (a line end, the blank line after headers, a MIME boundary) and
 * counts the bytes taken from it. With includeDelimiter set, setting a delimiter scans past its next
 * occurrence (boundary scanning); foundDelimiter tells whether the last read or scan ended on it.
 */
public class LineReader
{
	private final InputStream in;
	private byte[] buffer = new byte[8192];
	private int start = 0, end = 0;
	private long position = 0;
	private byte[] delimiter;
	private boolean includeDelimiter = false;
	private boolean found = false;
	private TextEncoder codec = null;

	public LineReader(InputStream in, byte[] delimiter)
	{
		this.in = in;
		this.delimiter = delimiter;
	}

	public void setIncludeDelimiter(boolean includeDelimiter)
	{
		this.includeDelimiter = includeDelimiter;
	}

	public void setDelimiter(byte[] delimiter)
	{
		this.delimiter = delimiter;

		if (includeDelimiter)
			readLine();
	}

	public void setCodec(TextEncoder codec)
	{
		this.codec = codec;
	}

	public boolean foundDelimiter()
	{
		return found;
	}

	/** Bytes consumed so far, delimiters included. */
	public long getPosition()
	{
		return position;
	}

	/** Bytes read from the stream into the buffer but not consumed. */
	public int getUnreadCount()
	{
		return end - start;
	}

	public boolean hasMoreData()
	{
		try
		{
			return end > start || in.available() > 0;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** The bytes up to the next delimiter, which is consumed but not returned; at the end of the stream, the rest. */
	public byte[] readLine()
	{
		int scanned = start;
		while (true)
		{
			for (; scanned + delimiter.length <= end; scanned++)
			{
				if (matchesAt(scanned))
				{
					byte[] line = StringUtil2.copyRange(buffer, start, scanned - start);
					position += scanned + delimiter.length - start;
					start = scanned + delimiter.length;
					found = true;
					return line;
				}
			}
			int searched = scanned - start;
			if (!fill())
			{
				byte[] rest = StringUtil2.copyRange(buffer, start, end - start);
				position += end - start;
				start = end;
				found = false;
				return rest;
			}
			scanned = start + searched;
		}
	}

	private boolean matchesAt(int index)
	{
		for (int i = 0; i < delimiter.length; i++)
			if (buffer[index + i] != delimiter[i])
				return false;
		return true;
	}

	/** Reads more bytes, moving unconsumed ones to the front and growing the buffer when full; false at the end. */
	private boolean fill()
	{
		if (start > 0)
		{
			System.arraycopy(buffer, start, buffer, 0, end - start);
			end -= start;
			start = 0;
		}
		if (end == buffer.length)
			buffer = java.util.Arrays.copyOf(buffer, buffer.length * 2);
		try
		{
			int n = in.read(buffer, end, buffer.length - end);
			if (n <= 0)
				return false;
			end += n;
			return true;
		}
		catch (IOException e)
		{
			throw new Pop3Exception(e, 201, "Error reading data: " + ErrorFormatter.format(e));
		}
	}
}
