/*
 * Decodes a DEFLATE stream incrementally. setInput hands bytes to the BitReader, and inflate
 * copies decoded bytes out of a 32768-byte window, calling decodeStep whenever more output is
 * needed. decodeStep is a state machine over block headers, stored blocks, dynamic headers and
 * compressed blocks. decodeCompressed keeps a separate stepState plus the pending length and
 * distance in fields, so it can stop in the middle of a match when bits run out or the window
 * fills, and resume on the next call.
 */
package SelteVia;

public class InflaterEngine
{
	private final static int DECODE_HEADER = 0;
	private final static int DECODE_STORED_LEN1 = 1;
	private final static int DECODE_STORED_LEN2 = 2;
	private final static int DECODE_STORED = 3;
	private final static int DECODE_DYN_HEADER = 6;
	private final static int FINISHED = 7;
	private final static int DECODE_BLOCKS = 8;
	/**
	 * These sub-states tell how far through one length/distance pair decodeCompressed got before
	 * it had to return.
	 */
	private final static int STEP_HUFFMAN = 10;
	private final static int STEP_HUFFMAN_LENBITS = 11;
	private final static int STEP_HUFFMAN_DIST = 12;
	private final static int STEP_HUFFMAN_DISTBITS = 13;

	protected BitReader bitInput;
	protected SlidingWindow2 window;
	protected int state;
	int stepState;
	private DynamicHuffmanReader dynamicHeader;
	private HuffmanDecoder literalTree;
	private HuffmanDecoder distanceTree;

	/**
	 * These fields live across calls so an interrupted match can resume with its partial length or
	 * distance intact.
	 */
	int extraBits = 0;
	int copyLength = 0;
	int copyDistance = 0;
	int storedLength = 0;
	private boolean finalBlock = false;

	// byte counters
	protected int totalOut;
	protected int totalIn;

	/**
	 * Shared static tables, refilled with the same values by every constructor. Length tables are
	 * indexed by length symbol minus 257 (0..28); e.g. symbol 265 gives index 8, base 11 and 1
	 * extra bit, so lengths 11–12. Distance tables are indexed by distance symbol, and only 30 of
	 * their 32 slots are filled.
	 */
	protected static int[] lengthBase = new int[29];
	protected static int[] lengthExtra = new int[29];
	protected static int[] distBase = new int[32];
	protected static int[] distExtra = new int[32];

	protected void initTables()
	{
		int i = 0;
		lengthBase[i++] = 3;
		lengthBase[i++] = 4;
		lengthBase[i++] = 5;
		lengthBase[i++] = 6;
		lengthBase[i++] = 7;
		lengthBase[i++] = 8;
		lengthBase[i++] = 9;
		lengthBase[i++] = 10;
		lengthBase[i++] = 11;
		lengthBase[i++] = 13;
		lengthBase[i++] = 15;
		lengthBase[i++] = 17;
		lengthBase[i++] = 19;
		lengthBase[i++] = 23;
		lengthBase[i++] = 27;
		lengthBase[i++] = 31;
		lengthBase[i++] = 35;
		lengthBase[i++] = 43;
		lengthBase[i++] = 51;
		lengthBase[i++] = 59;
		lengthBase[i++] = 67;
		lengthBase[i++] = 83;
		lengthBase[i++] = 99;
		lengthBase[i++] = 115;
		lengthBase[i++] = 131;
		lengthBase[i++] = 163;
		lengthBase[i++] = 195;
		lengthBase[i++] = 227;
		lengthBase[i++] = 258;
		i = 0;
		lengthExtra[i++] = 0;
		lengthExtra[i++] = 0;
		lengthExtra[i++] = 0;
		lengthExtra[i++] = 0;
		lengthExtra[i++] = 0;
		lengthExtra[i++] = 0;
		lengthExtra[i++] = 0;
		lengthExtra[i++] = 0;
		lengthExtra[i++] = 1;
		lengthExtra[i++] = 1;
		lengthExtra[i++] = 1;
		lengthExtra[i++] = 1;
		lengthExtra[i++] = 2;
		lengthExtra[i++] = 2;
		lengthExtra[i++] = 2;
		lengthExtra[i++] = 2;
		lengthExtra[i++] = 3;
		lengthExtra[i++] = 3;
		lengthExtra[i++] = 3;
		lengthExtra[i++] = 3;
		lengthExtra[i++] = 4;
		lengthExtra[i++] = 4;
		lengthExtra[i++] = 4;
		lengthExtra[i++] = 4;
		lengthExtra[i++] = 5;
		lengthExtra[i++] = 5;
		lengthExtra[i++] = 5;
		lengthExtra[i++] = 5;
		lengthExtra[i++] = 0;
		i = 0;
		distBase[i++] = 1;
		distBase[i++] = 2;
		distBase[i++] = 3;
		distBase[i++] = 4;
		distBase[i++] = 5;
		distBase[i++] = 7;
		distBase[i++] = 9;
		distBase[i++] = 13;
		distBase[i++] = 17;
		distBase[i++] = 25;
		distBase[i++] = 33;
		distBase[i++] = 49;
		distBase[i++] = 65;
		distBase[i++] = 97;
		distBase[i++] = 129;
		distBase[i++] = 193;
		distBase[i++] = 257;
		distBase[i++] = 385;
		distBase[i++] = 513;
		distBase[i++] = 769;
		distBase[i++] = 1025;
		distBase[i++] = 1537;
		distBase[i++] = 2049;
		distBase[i++] = 3073;
		distBase[i++] = 4097;
		distBase[i++] = 6145;
		distBase[i++] = 8193;
		distBase[i++] = 12289;
		distBase[i++] = 16385;
		distBase[i++] = 24577;
		i = 0;
		distExtra[i++] = 0;
		distExtra[i++] = 0;
		distExtra[i++] = 0;
		distExtra[i++] = 0;
		distExtra[i++] = 1;
		distExtra[i++] = 1;
		distExtra[i++] = 2;
		distExtra[i++] = 2;
		distExtra[i++] = 3;
		distExtra[i++] = 3;
		distExtra[i++] = 4;
		distExtra[i++] = 4;
		distExtra[i++] = 5;
		distExtra[i++] = 5;
		distExtra[i++] = 6;
		distExtra[i++] = 6;
		distExtra[i++] = 7;
		distExtra[i++] = 7;
		distExtra[i++] = 8;
		distExtra[i++] = 8;
		distExtra[i++] = 9;
		distExtra[i++] = 9;
		distExtra[i++] = 10;
		distExtra[i++] = 10;
		distExtra[i++] = 11;
		distExtra[i++] = 11;
		distExtra[i++] = 12;
		distExtra[i++] = 12;
		distExtra[i++] = 13;
		distExtra[i++] = 13;
	}

	public InflaterEngine()
	{
		initTables();
		totalOut = 0;
		totalIn = 0;
		bitInput = new BitReader();
		window = new SlidingWindow2(32768);
		state = DECODE_HEADER;
	}

	public boolean isFinished()
	{
		// Finished means the last block has been decoded and every decoded byte has also been read
		// out of the window.
		return state == FINISHED && window.getTotalBytes() == 0;
	}

	public boolean needsInput()
	{
		return bitInput.needsInput();
	}

	private boolean decodeCompressed()
	{
		// 258 is the longest match length (the last lengthBase entry), so while that much space is
		// free, any single literal or match fits.
		int freeSpace = window.getFreeSpace();

		while (freeSpace >= 258)
		{
			int symbol;
			switch (stepState)
			{
				case STEP_HUFFMAN:
					// The mask test accepts only symbols 0–255, which are literal bytes.
					while (((symbol = literalTree.decodeSymbol(bitInput)) & ~255) == 0)
					{
						// It's a symbol less than 256.
						window.putByte(symbol);
						if (--freeSpace < 258)
						{
							return true;
						}
					}
					// -1 means there are not enough bits yet; stepState stays STEP_HUFFMAN, so the
					// symbol is decoded again on the next call.
					if (symbol == -1)
					{
						return false;
					}
					// Symbol 256 ends the block; DECODE_HEADER then reads the next header, or
					// finishes if this was the final block.
					if (symbol == 256)
					{
						state = DECODE_HEADER;
						return true;
					}
					symbol -= 257; // symbol is now a length code
					copyLength = lengthBase[symbol];
					extraBits = lengthExtra[symbol];
					stepState = STEP_HUFFMAN_LENBITS;
				// The cases fall through on purpose. stepState is updated before each stage, so a
				// return false resumes at the stage that lacked input.
				case STEP_HUFFMAN_LENBITS:
					if (extraBits > 0)
					{
						// Bits are peeked and dropped only on success, so a short input leaves the
						// stream position unchanged.
						symbol = bitInput.peekBits(extraBits);
						if (symbol < 0)
						{
							return false;
						}
						copyLength += symbol;
						bitInput.dropBits(extraBits);
					}
					stepState = STEP_HUFFMAN_DIST;
				case STEP_HUFFMAN_DIST:
					symbol = distanceTree.decodeSymbol(bitInput);
					if (symbol == -1)
					{
						return false;
					}
					copyDistance = distBase[symbol];
					extraBits = distExtra[symbol];
					stepState = STEP_HUFFMAN_DISTBITS;
				case STEP_HUFFMAN_DISTBITS:
					// This check returns control so inflate can drain the window before the match
					// is copied.
					if (copyLength > freeSpace)
					{
						return true;
					}
					if (extraBits > 0)
					{
						symbol = bitInput.peekBits(extraBits);
						if (symbol < 0)
						{
							return false;
						}
						copyDistance += symbol;
						bitInput.dropBits(extraBits);
					}
					window.copyMatch(copyLength, copyDistance);
					freeSpace -= copyLength;
					stepState = STEP_HUFFMAN;
					break;
			}
		}
		return true;
	}

	protected boolean decodeStep() throws HttpErrorException
	{
		try
		{
			int symbol;
			switch (state)
			{
				case DECODE_HEADER:
					// finalBlock was set from the previous header, so reaching a header after the
					// final block ends decoding.
					if (finalBlock)
					{
						state = FINISHED;
						return false;
					}
					// Bit 0 is the final flag and bits 1–2 the block type; e.g. 3 (binary 011) is
					// a final block of type 1, fixed codes.
					symbol = bitInput.readBits(3);
					if (symbol == -1)
					{
						return false;
					}
					finalBlock = (symbol & 1) == 1;
					switch (symbol >> 1)
					{
						case 0: // stored block
							// Stored data starts at a byte boundary, so leftover bits in the
							// current byte are discarded.
							bitInput.skipToByteBoundary();
							state = DECODE_STORED_LEN1;
							break;
						case 1: // fixed Huffman codes
							literalTree = HuffmanDecoder.fixedLiteralTree();
							distanceTree = HuffmanDecoder.fixedDistanceTree();
							state = DECODE_BLOCKS;
							stepState = STEP_HUFFMAN;
							break;
						case 2: // dynamic Huffman codes
							state = DECODE_DYN_HEADER;
							dynamicHeader = new DynamicHuffmanReader();
							break;
						default:
							throw new HttpErrorException(101, "Unknown block type.");
					}
					return true;
				case DECODE_STORED_LEN1:
					storedLength = bitInput.readBits(16);
					if (storedLength == -1)
					{
						return false;
					}
					state = DECODE_STORED_LEN2;
				case DECODE_STORED_LEN2:
					symbol = bitInput.readBits(16);
					if (symbol == -1)
					{
						return false;
					}
					// The second length must be the ones' complement of the first; e.g. a length
					// of 0x0005 requires 0xFFFA.
					if (symbol != (storedLength ^ 0xffff))
					{
						throw new HttpErrorException(101, "Bad length.");
					}
					state = DECODE_STORED;
				case DECODE_STORED:
					// fillFrom may copy fewer bytes than requested; the remainder stays in
					// storedLength for later calls.
					symbol = window.fillFrom(bitInput, storedLength);
					storedLength -= symbol;
					if (storedLength == 0)
					{
						state = DECODE_HEADER;
						return true;
					}
					// Returns true only while input remains, so inflate stops looping once it runs
					// dry.
					return !bitInput.needsInput();
				case DECODE_DYN_HEADER:
					// false means the header needs more bits; the state is kept, so the next call
					// resumes the same reader.
					if (!dynamicHeader.readHeader(bitInput))
					{
						return false;
					}
					literalTree = dynamicHeader.literalDecoder();
					distanceTree = dynamicHeader.distanceDecoder();
					state = DECODE_BLOCKS;
					stepState = STEP_HUFFMAN;
				// Falls through from the dynamic header straight into block decoding.
				case DECODE_BLOCKS:
					return decodeCompressed();
				case FINISHED:
					return false;
				default:
					throw new HttpErrorException(199, "End of case statement!");
			}
		}
		catch (HttpErrorException e)
		{
			// Errors the engine raises itself are rethrown with their own code; any other failure,
			// such as a bad index from corrupt data, becomes a generic code 101.
			throw e;
		}
		catch (Exception e)
		{
			throw new HttpErrorException(101, "Error decoding compressed data.");
		}
	}

	public void setInput(byte[] buf, int off, int len) throws HttpErrorException
	{
		bitInput.setInput(buf, off, len);
		// totalIn counts bytes handed in, not bytes consumed.
		totalIn += len;
	}

	public int inflate(byte[] buf, int off, int len) throws HttpErrorException
	{
		if (len <= 0)
		{
			throw new HttpErrorException(199, "Can't inflate <= 0 bytes of input!");
		}
		int bytesCopied = 0;
		do
		{
			// The window is drained first. The loop then keeps decoding while decodeStep makes
			// progress or output is pending, and returns early once buf is full.
			int more = window.readWindow(buf, off, len);
			off += more;
			bytesCopied += more;
			totalOut += more;
			len -= more;
			if (len == 0)
			{
				return bytesCopied;
			}
		}
		while (decodeStep() || window.getTotalBytes() > 0);
		return bytesCopied;
	}

	public int getAvailableOutput()
	{
		// Reports the unread bytes left in the input reader, not decoded output.
		return bitInput.availableBytes();
	}

	public byte[] drainAll()
	{
		// Aligns to a byte boundary and copies every unread input byte, such as data that follows
		// the compressed stream.
		byte[] out = new byte[bitInput.availableBytes()];
		bitInput.skipToByteBoundary();
		bitInput.copyBytes(out, 0, out.length);
		return out;
	}

	public byte[] drainBytes(int numBytes)
	{
		// The request is clamped to the unread input still available.
		if (numBytes > getAvailableOutput())
		{
			numBytes = getAvailableOutput();
		}
		byte[] out = new byte[numBytes];
		bitInput.skipToByteBoundary();
		bitInput.copyBytes(out, 0, out.length);
		return out;
	}

	public void failEarlyEnd()
	{
		// Always throws, for callers that hit end of input before the stream finished.
		throw new HttpErrorException(150, "Deflated stream ends early.");
	}
}
