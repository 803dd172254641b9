/*
 * Circular byte window: putByte and copyMatch append bytes, fillFrom reads them from a ByteSource,
 * and readWindow drains them. position is the next write index. totalBytes counts bytes written
 * but not yet drained; copyMatch repeats earlier window bytes at a given distance back.
 */
package SelteVia;

public class SlidingWindow2 {

    private int windowSize = 0;
    private int windowMask = 0;
    private byte[] window = null;
    private int totalBytes = 0;
    private int position = 0;

    public SlidingWindow2 (int windowSize) {
	this.windowSize = windowSize;
	// Masking wraps indices correctly only when windowSize is a power of two; for example 4096
	// gives mask 4095.
	windowMask = windowSize - 1;
	window = new byte[windowSize];
    }

    public void putByte(int b) {
	totalBytes++;
	window[position++] = (byte)(b);
	position &= windowMask;
    }

    private void copyMatchLoop(int pos, int len, int distance) {
	for (int i=0; i<len; i++) {
	    window[position++] = window[pos++];
	    position &= windowMask;
	    pos &= windowMask;
	}
    }

    public void copyMatch(int len, int distance) {
	totalBytes += len;
	int copyStart = (position - distance) & windowMask;
	// The slow loop masks both indices after every byte. It is used when either range could cross
	// the end of the array.
	if (!(copyStart <= windowSize - len && position < windowSize - len)) { // wraps around the end of the window
	    copyMatchLoop(copyStart, len, distance);
	} else if (len <= distance) {
	    System.arraycopy(window, copyStart, window, position, len);
	    position += len;
	} else {
	    // Source and destination overlap, so bytes written earlier in this loop are read again.
	    // Example: window ending "ab", distance 2, len 5 gives "ababa".
	    for (int i = 0; i < len; i++) {
		window[position++] = window[copyStart + i]; // overlapping copy repeats the bytes just written
	    }
	}
    }

    public int fillFrom(ByteSource is, int len) throws HttpErrorException {
	// The read is capped by free space and by what the source has available.
	if ((windowSize-totalBytes) < len) {
	    len = windowSize - totalBytes;
	}
	if (is.available() < len) {
	    len = is.available();
	}
	int count = 0;
	// A read that would pass the array end is split: the tail is filled first, and the front only
	// if the tail was filled completely.
	if (len > (windowSize - position)) { // going around the corner
	    count = is.read(window, position, windowSize - position);
	    if (count == (windowSize - position)) { // room at end, go to front
		count += is.read(window, 0, len-count);
	    }
	} else {
	    count = is.read(window, position, len);
	}
	position = (position+count) & windowMask;
	totalBytes += count;
	return count;
    }

    public int getFreeSpace() {
	return windowSize - totalBytes;
    }

    public int getTotalBytes() {
	return totalBytes;
    }

    public int readWindow(byte[] outBuf, int outPos, int count)
	throws HttpErrorException
    {
	int readAt = position;
	// Copies out the oldest bytes. Example: size 8, position 2, totalBytes 5 (data at 5,6,7,0,1)
	// and count 4 give readAt 1 and preRead 3. So window[5..7] is copied, then window[0].
	if (count <= totalBytes) {
	    // the nicest case: we can get the last count bytes
	    readAt = (position - totalBytes + count) & windowMask;
	}
	else {
	    // Lets get all bytes currently in dictionary
	    count = totalBytes;
	}
	int readCount = count;

	// how much should we get from the end?
	int preRead = count - readAt;
	if (preRead > 0) {
	    System.arraycopy(window, windowSize - preRead,
			     outBuf, outPos, preRead);
	    outPos += preRead;
	    count = readAt;
	}
	System.arraycopy(window, readAt - count, outBuf, outPos, count);
	totalBytes -= readCount;
	if (totalBytes < 0) {
	    throw new HttpErrorException(199, "window not filled");
	}
	return readCount;
    }
}
