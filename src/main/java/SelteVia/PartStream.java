package SelteVia;

import java.io.IOException;
import java.io.InputStream;

/**
 * A range of a message stream that reports progress: while its bytes are read the message's
 * progress moves from progressStart to progressEnd percent.
 */
public class PartStream extends RangeInputStream
{
	private final long length;
	private final int progressStart, progressEnd;
	private final MimeMessage message;
	private final Object lock;
	private long count = 0;
	private int reported = -1;

	public PartStream(InputStream in, long length, int progressStart, int progressEnd, MimeMessage message, Object lock)
	{
		super(in, 0, length, true);
		this.length = length;
		this.progressStart = progressStart;
		this.progressEnd = progressEnd;
		this.message = message;
		this.lock = lock;
	}

	@Override
	public int read() throws IOException
	{
		int b = super.read();
		if (b >= 0 && length > 0)
		{
			int progress = progressStart + (int)((progressEnd - progressStart) * ++count / length);
			if (progress != reported)
			{
				reported = progress;
				synchronized (lock)
				{
					message.notifyProgress(progress);
				}
			}
		}
		return b;
	}
}
