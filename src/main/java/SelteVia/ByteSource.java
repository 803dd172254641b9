package SelteVia;

/**
 * Source of bytes the sliding windows fill themselves from: how many bytes it holds, and a read of
 * up to len of them.
 */
public interface ByteSource {
    int available();

    int read(byte[] buf, int offset, int len);
}
