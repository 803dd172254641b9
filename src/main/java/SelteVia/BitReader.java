package SelteVia;

/**
 *    R e a d e r  f o r  a   s t r e a m  o f  b i t - a n d  b y t e - o r i e n t e d  d a t a.
 */
public class BitReader implements ByteSource {
	/**
	 * Bits are held least significant first: each new byte goes above the bits already in
	 * bitBuffer.
	 */
	private byte buffer[];  // Input buffer
	private int readPos = 0, limit = 0;  // Byte buffer position
	private int bitBuffer = 0;  // Bit buffer
	private int bitCount = 0;	// Bit buffer bit pointer

    
	/**
	 *    P e e k s  a n  i n t e g e r  o f  a  g i v e n  l e n g t h  f r o m  t h e  b i t  b u f f e r.
	 *    Pulls more bytes into the bit buffer when it holds fewer than len bits.
	 *    Returns -1 when not enough data is available. The bits are not consumed.
	 */
	public int peekBits(int len) {
	// Bytes are pulled in pairs when two remain, so bitCount can end up to 15 above len.
	if (bitCount < len) {
			if (readPos == limit) return -1;
			else if (readPos == limit - 1) {
				// With one byte left, this fails if even that byte would not give len bits,
				// leaving the state unchanged.
				if (bitCount + 8 < len) return -1;
				bitBuffer |= (buffer[readPos++] & 0xFF) << bitCount;
				bitCount += 8;
			} else {
				// Little-endian pair: 0x34 then 0x12 gives 0x1234.
				int b = (buffer[readPos++] & 0xFF) | ((buffer[readPos++] & 0xFF) << 8);
				bitBuffer |= b << bitCount;
				bitCount += 16;
			}
		}

		return bitBuffer & ((1 << len) - 1);
	}


	/**
	 *    S k i p s  t h e  b i t s  f r o m  t h e  i n p u t  b u f f e r
	 */
	public void skipBits(int len) {
		// No check is made; len must not exceed bitCount.
		bitBuffer >>= len;
		bitCount  -= len;
	}


	/**
	 *    R e a d s  i n t e g e r  o f  a  g i v e n  l e n g t h  f r o m  i n p u t  b i t s.
	 *    The bits are consumed only when enough data is available.
	 *    @return    Requested data or -1 if there is not enough data
	 */
	public int takeBits(int len) throws BitStreamException {
		int value = peekBits(len);
		if (value != -1) skipBits(len);
		return value;
	}


	public int readBits(int len) {
		int value = peekBits(len);
		if (value != -1) skipBits(len);
		return value;
	}


	/**
	 *    T h i s   m e t h o d  r e t u r n s   t h e  n u m b e r  o f  b i t s  c u r r e n t l y  i n  t h e  b u f f e r.
	 */
	public int getBitCount() {
		return bitCount;
	}


	/**
	 *    T h i s   m e t h o d  r e t u r n s   t h e  n u m b e r  o f  b y t e s  l e f t  i n  t h e  b u f f e r.
	 *    Note that if there are any bits left they will be shrinked to bytes.
	 */
	public int getAvailableBytes() {
		return (limit - readPos) + (bitCount >> 3);
	}


	/**
	 *    S k i p s  n o n - e m p t y  p a r t  o f  t h e  b y t e.
	 */
	public void alignToByte() {
		bitBuffer >>= (bitCount & 7);
		// Clears the low three bits of the count: 13 bits becomes 8, dropping the 5 partial ones.
		bitCount &= 0xfff8;
	}


	/**
	 *    T h i s   m e t h o d  r e t u r n s   t r u e  w h e n  a l l  t h e  b u f f e r  m a t e r i a l  i s  r e a d.
	 */
	public boolean isFinished() {
		return readPos == limit;
	}


	/**
	 *    R e a d  b y t e s  f r o m  i n p u t  b u f f e r.
	 *    Whole bytes left in the bit buffer are copied first,
	 *    then the rest is copied straight from the byte buffer.
	 */
	public int readBytes(byte outbuf[], int offset, int len) {
		int result = 0;


		// Whole bytes still in the bit buffer go out first, lowest byte first.
		while (bitCount > 0 && len > 0) {
			outbuf[offset++] = (byte)bitBuffer;
			bitBuffer >>= 8;
			bitCount -= 8;
			result++;
			len--;
		}

		if (len == 0) return result;

		int avail = (limit - readPos);
		if (len > avail) len = avail;

		System.arraycopy(buffer, readPos, outbuf, offset, len);

		readPos += len;

		// With an odd number of bytes left, one is moved into the bit buffer so the byte buffer
		// keeps an even count for the paired reads. For example, 3 left leaves 2.
		if (((readPos - limit) & 1) != 0) {
			bitBuffer = buffer[readPos++] & 0xFF;
			bitCount = 8;
		}

		return result + len;
	}


	/**
	 *    S e t s  w o r k i n g  a r r a y.
	 *    Any unread bytes of the current array are prepended
	 *    to the content of the new one.
	 */
	public void setInput(byte inbuf[], int offset, int len) throws BitStreamException {
		// Unread bytes of the old array go in front of the new data, and the bounds are checked on
		// the merged array.
		if (readPos < limit) {
			byte tmp[] = new byte[len + (limit - readPos)];
			System.arraycopy(buffer, readPos, tmp, 0, limit - readPos);
			System.arraycopy(inbuf, offset, tmp, limit - readPos, len);
			inbuf = tmp; offset = 0; len = tmp.length;
		}

		int end = offset + len;

		if (offset < 0 || end > inbuf.length || offset > end) throw new BitStreamException(199, "Argument out of range");

		// Same even-count rule: an odd length sends its first byte to the bit buffer.
		if ((len & 0x01) != 0) {
			bitBuffer |= (inbuf[offset++] & 0xFF) << bitCount;
			bitCount += 8;
		}

		this.buffer = inbuf;
		this.readPos = offset;
		this.limit = end;
	}


	public int readField(int len) { return readBits(len); }

	public void dropBits(int len) { skipBits(len); }

	public boolean needsInput() { return isFinished(); }

	public boolean isExhausted() { return isFinished(); }

	public int availableBytes() { return getAvailableBytes(); }

	public int available() { return getAvailableBytes(); }

	public void skipToByteBoundary() { alignToByte(); }

	public int copyBytes(byte[] outbuf, int offset, int len) { return readBytes(outbuf, offset, len); }

	public int read(byte[] outbuf, int offset, int len) { return readBytes(outbuf, offset, len); }
}
