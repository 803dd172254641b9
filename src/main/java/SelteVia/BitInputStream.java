/*
 * Adapts a bit reader into a byte stream: each read takes the next eight bits, first refilling
 * from the input source when the reader is exhausted and a source was supplied.
 */
package SelteVia;

import java.io.IOException;
import java.io.InputStream;

class BitInputStream extends InputStream
{
    private BitReader bits;
    private InputSource iSync;
    
    public BitInputStream(BitReader source, InputSource iSync)
    {
        bits = source;
        this.iSync = iSync;
    }

    @Override
    public int read() throws IOException
    {
        if (bits.isExhausted() && iSync != null)
            iSync.refill();
        return bits.readBits(8);
    }
}
