package SelteVia;

import java.io.IOException;
import java.io.InputStream;

/**
 * Skips start bytes, then yields at most length bytes; length -1 reads to the end of the source.
 */
class RangeInputStream extends InputStream
{
    private InputStream source;
    private long remaining;
    private IOException skipError = null;
    private boolean closeSource = true;

    RangeInputStream(InputStream in, long start, long length, boolean closeSource) {
        this.source = in;

        try
        {
            // A skip that meets the end of the source, or fails, is kept and thrown on the first
            // read, since the constructor cannot throw.
            in.skipNBytes(start);

        }
        catch (IOException e)
        {
            this.skipError = e;
        }
        this.remaining = length;
        this.closeSource = closeSource;
    }

    @Override
    public int read() throws IOException
    {
        if (this.skipError != null) {
            throw this.skipError;
        }
        // -1 means no length limit
        if (this.remaining == -1L) {
            return this.source.read();
        }
        if (this.remaining > 0L) {
            this.remaining -= 1L;
            return this.source.read();
        }
        return -1;
    }

    @Override
    public void close() throws IOException
    {
        // With closeSource false the source stays open for the caller.
        if (this.closeSource)
            this.source.close();
    }
}
