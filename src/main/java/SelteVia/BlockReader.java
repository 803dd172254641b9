package SelteVia;

import java.io.IOException;
import java.io.InputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

/**
 * Pull decoder of bzip2 data (zip method 12, the block-sorting compressor) read from a bit input
 * stream: start reads the stream header, read gives the next decoded byte or -1 at the end. The
 * decoding is handed on to Commons Compress.
 */
class BlockReader {
    private final InputStream input;
    private InputStream decoder = null;

    BlockReader(InputStream input) {
        this.input = input;
    }

    public void start() throws IOException {
        decoder = new BZip2CompressorInputStream(input);
    }

    public int read() throws IOException {
        return decoder.read();
    }
}
