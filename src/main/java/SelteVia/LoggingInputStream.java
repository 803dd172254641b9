package SelteVia;

import java.io.IOException;
import java.io.InputStream;

/**
* The logging input stream is a pass-through built on top of an existing stream.
* Whenever data is read from it, it copies the data to a logger object.
*/
class LoggingInputStream
	extends java.io.InputStream
{

	private String label = "";
	private TrafficLogger logger = null;
	private InputStream source = null;

	/**
	* Attaches logging to another input stream. Traffic read through the stream
	* is written to the logger while the logger is active.
	*
	* @param myStream source stream
	* @param myLogger logger object
	*/
	public LoggingInputStream(InputStream myStream, TrafficLogger myLogger, String myMessageString,
							  String socketInfo)
	{
		source = myStream;
		logger = myLogger;
		if (myMessageString == null) myMessageString = "";
		label = myMessageString;
		logText(socketInfo);
	}

	public int available()
		throws IOException
	{
		return source.available();
	}

	public int read()
		throws IOException
	{
		int j = source.read();
		if (j != -1)
		{
			byte[] bytes = new byte[1];
			bytes[0] = (byte)(j & 255);
			logBytes(bytes, 0, 1);
		}
		return j;
	}

	public int read(byte[] bytes, int offset, int length)
		throws IOException
	{
		int j = source.read(bytes, offset, length);
		if (j > 0) logBytes(bytes, offset, j);
		return j;
	}

	public void close()
		throws IOException
	{
		source.close();
	}

	private void logText(String text)
	{
		if ((logger != null) && (logger.isActive()))
		{
			if ((text == null) || (text.length() == 0)) return;
			if (!text.endsWith("\r\n\r\n"))
			{
				if (text.endsWith("\r\n")) text = text + "\r\n";
				else text = text + "\r\n\r\n";
			}
			byte[] temp = TextCodec.getBytes(text);
			logger.log(label, temp, 0, temp.length);
		}
	}

	private void logBytes(byte[] bytes, int offset, int length)
	{
		if ((logger != null) && (logger.isActive()))
			logger.log(label, bytes, offset, length);
	}

}
