/*
 * Circular byte window of the kind used to hold history for back-reference copies. putByte and
 * copyMatch append at position, and fillFrom appends bytes from a ByteSource. readInto drains the
 * oldest unread bytes, and available counts bytes written but not yet read. Positions wrap with
 * windowMask, so the size must be a power of two for the wrap to work.
 */
package SelteVia;

public class SlidingWindow {

    private int windowSize = 0;
    private int windowMask = 0;
    private byte[] buffer = null;
    private int available = 0;
    private int position = 0;

    /**
     * For a window of 8 the mask is 7, so position 8 wraps to 0.
     */
    public SlidingWindow(int bitsSize) {
        windowSize = bitsSize;
        windowMask = bitsSize - 1;
        buffer = new byte[bitsSize];
    }

    public void putByte(int value) {
        available++;
        buffer[position++] = (byte) value;
        position &= windowMask;
    }

    private void copyWrapped(int source, int count, int distance) {
        for (int i = 0; i < count; i++) {
            buffer[position++] = buffer[source++];
            position &= windowMask;
            source &= windowMask;
        }
    }

    /**
     * The fast path runs only when neither the source run nor the destination run reaches the
     * buffer end. When count exceeds d the runs overlap, and bytes are copied one at a time so
     * that new bytes repeat; for example, d=1 with count=4 writes the last byte four times.
     */
    public void copyMatch(int count, int d) {
        available += count;
        int source = (position - d) & windowMask;
        int dest = windowSize - count;
        if ((source <= dest) && (position < dest)) {
            if (count <= d) {
                System.arraycopy(buffer, source, buffer, position, count);
                position += count;
            } else {
                for (int i = 0; i < count; i++) {
                    buffer[position++] = buffer[source + i];
                }
            }
        } else {
            copyWrapped(source, count, d);
        }
    }

    public int fillFrom(ByteSource source, int count) throws ErrorFormatter {
        // Prevent overwrite
        if (windowSize - available < count) {
            count = windowSize - available;
        }
        if (source.available() < count) {
            count = source.available();
        }
        // In a window of 8 at position 6, a count of 4 reads 2 bytes at 6 and then 2 at 0, leaving
        // position at 2. The second read happens only if the first filled its part.
        int n = windowSize - position;
        int m;
        if (count > n) {
            // Need to wrap
            m = source.read(buffer, position, n);
            if (m == n) {
                m += source.read(buffer, 0, count - n);
            }
        } else {
            m = source.read(buffer, position, count);
        }
        position = (position + m) & windowMask;
        available += m;
        return m;
    }

    public int getFreeSpace() {
        return windowSize - available;
    }

    public int getAvailable() {
        return available;
    }

    public int readInto(byte[] dest, int offset, int size) throws ErrorFormatter {
        int start = position;
        if (size > available) {
            size = available;
        } else {
            // start marks the end of the region being read, which begins at the oldest byte,
            // position-available. For size 8, position 2, available 5 and a read of 3, start is 0,
            // so bytes 5 to 7 are copied from the tail and none from the head.
            start = (((position - available) + size) & windowMask);
        }
        int n = size;
        int m = size - start;
        if (m > 0) {
            System.arraycopy(buffer, windowSize - m, dest, offset, m);
            offset += m;
            size = start;
        }
        System.arraycopy(buffer, start - size, dest, offset, size);
        available -= n;
        if (available < 0) {
            throw new ErrorFormatter(199, "window not filled");
        }
        return n;
    }
}
