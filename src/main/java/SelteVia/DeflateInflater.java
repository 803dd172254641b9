package SelteVia;

/**
* Uses the deflate algorithm to inflate compressed data and recreate it
* back to its original state.
*/
public class DeflateInflater {
	/*
	* These are the various states the inflater can be in.
	*/
	private final static int INITIAL_STATE = 0;
	private final static int STORED_BLOCK_LENGTH = 1;
	private final static int STORED_BLOCK_BODY = 2;
	private final static int STORED_BLOCK_DATA = 3; // Stored bytes are copied.
	private final static int TABLES_IMP = 6; // Dynamic Huffman tables.
	private final static int ENCODE_COMPLETE = 7; // The last block has been decoded.
	private final static int DECODE_BLOCKS = 8; // Data is compressed.

	/*
	* These are the various stages of decoding a compressed block.
	*/
	private final static int DECODE_LITERALS = 10;
	private final static int DECODE_DISTANCE = 12;
	private final static int DECODE_MATCH = 13;
	private final static int HEADER_DECODE = 11;

	/**
	* Base values and extra bit counts of the length and distance codes.
	*/
	protected static int[] lengthBase = new int [29];
	protected static int[] lengthExtraBits = new int [29];
	/**
	 * Indexed by distance symbol. initTables fills only entries 0..29. For example, symbol 4 gives
	 * base 5 with 1 extra bit, covering distances 5..6.
	 */
	protected static int[] distanceBase = new int [32];
	protected static int[] distanceExtraBits = new int [32];

	protected int state;
	int stage;
	int pendingExtraBits = 0;
	int matchLength = 0;
	int matchDistance = 0;
	int storedLength = 0;
	protected BitReader input;
	private boolean lastBlock = false;
	protected OutputWindow window;
	protected int totalIn;
	protected int totalOut;
	private DynamicHuffman dynamicHuffman;
	private HuffmanTree literalTree;
	private HuffmanTree distanceTree;

	/*
	* Fills the length and distance tables.
	*/
	protected void initTables() {
		int index = 0;

		lengthBase[index++] = 3;
		lengthBase[index++] = 4;
		lengthBase[index++] = 5;
		lengthBase[index++] = 6;
		lengthBase[index++] = 7;
		lengthBase[index++] = 8;
		lengthBase[index++] = 9;
		lengthBase[index++] = 10;
		lengthBase[index++] = 11;
		lengthBase[index++] = 13;
		lengthBase[index++] = 15;
		lengthBase[index++] = 17;
		lengthBase[index++] = 19;
		lengthBase[index++] = 23;
		lengthBase[index++] = 27;
		lengthBase[index++] = 31;
		lengthBase[index++] = 35;
		lengthBase[index++] = 43;
		lengthBase[index++] = 51;
		lengthBase[index++] = 59;
		lengthBase[index++] = 67;
		lengthBase[index++] = 83;
		lengthBase[index++] = 99;
		lengthBase[index++] = 115;
		lengthBase[index++] = 131;
		lengthBase[index++] = 163;
		lengthBase[index++] = 195;
		lengthBase[index++] = 227;
		// Symbol 285 means exactly 258, so its extra bit count below is 0.
		lengthBase[index++] = 258;
		index = 0;
		lengthExtraBits[index++] = 0;
		lengthExtraBits[index++] = 0;
		lengthExtraBits[index++] = 0;
		lengthExtraBits[index++] = 0;
		lengthExtraBits[index++] = 0;
		lengthExtraBits[index++] = 0;
		lengthExtraBits[index++] = 0;
		lengthExtraBits[index++] = 0;
		lengthExtraBits[index++] = 1;
		lengthExtraBits[index++] = 1;
		lengthExtraBits[index++] = 1;
		lengthExtraBits[index++] = 1;
		lengthExtraBits[index++] = 2;
		lengthExtraBits[index++] = 2;
		lengthExtraBits[index++] = 2;
		lengthExtraBits[index++] = 2;
		lengthExtraBits[index++] = 3;
		lengthExtraBits[index++] = 3;
		lengthExtraBits[index++] = 3;
		lengthExtraBits[index++] = 3;
		lengthExtraBits[index++] = 4;
		lengthExtraBits[index++] = 4;
		lengthExtraBits[index++] = 4;
		lengthExtraBits[index++] = 4;
		lengthExtraBits[index++] = 5;
		lengthExtraBits[index++] = 5;
		lengthExtraBits[index++] = 5;
		lengthExtraBits[index++] = 5;
		lengthExtraBits[index++] = 0;

		index = 0;
		distanceBase[index++] = 1;
		distanceBase[index++] = 2;
		distanceBase[index++] = 3;
		distanceBase[index++] = 4;
		distanceBase[index++] = 5;
		distanceBase[index++] = 7;
		distanceBase[index++] = 9;
		distanceBase[index++] = 13;
		distanceBase[index++] = 17;
		distanceBase[index++] = 25;
		distanceBase[index++] = 33;
		distanceBase[index++] = 49;
		distanceBase[index++] = 65;
		distanceBase[index++] = 97;
		distanceBase[index++] = 129;
		distanceBase[index++] = 193;
		distanceBase[index++] = 257;
		distanceBase[index++] = 385;
		distanceBase[index++] = 513;
		distanceBase[index++] = 769;
		distanceBase[index++] = 1025;
		distanceBase[index++] = 1537;
		distanceBase[index++] = 2049;
		distanceBase[index++] = 3073;
		distanceBase[index++] = 4097;
		distanceBase[index++] = 6145;
		distanceBase[index++] = 8193;
		distanceBase[index++] = 12289;
		distanceBase[index++] = 16385;
		distanceBase[index++] = 24577;
		index = 0;
		distanceExtraBits[index++] = 0;
		distanceExtraBits[index++] = 0;
		distanceExtraBits[index++] = 0;
		distanceExtraBits[index++] = 0;
		distanceExtraBits[index++] = 1;
		distanceExtraBits[index++] = 1;
		distanceExtraBits[index++] = 2;
		distanceExtraBits[index++] = 2;
		distanceExtraBits[index++] = 3;
		distanceExtraBits[index++] = 3;
		distanceExtraBits[index++] = 4;
		distanceExtraBits[index++] = 4;
		distanceExtraBits[index++] = 5;
		distanceExtraBits[index++] = 5;
		distanceExtraBits[index++] = 6;
		distanceExtraBits[index++] = 6;
		distanceExtraBits[index++] = 7;
		distanceExtraBits[index++] = 7;
		distanceExtraBits[index++] = 8;
		distanceExtraBits[index++] = 8;
		distanceExtraBits[index++] = 9;
		distanceExtraBits[index++] = 9;
		distanceExtraBits[index++] = 10;
		distanceExtraBits[index++] = 10;
		distanceExtraBits[index++] = 11;
		distanceExtraBits[index++] = 11;
		distanceExtraBits[index++] = 12;
		distanceExtraBits[index++] = 12;
		distanceExtraBits[index++] = 13;
		distanceExtraBits[index++] = 13;
	}

	public DeflateInflater() {
		initTables();
		totalIn = 0;
		totalOut = 0;
		input = new BitReader();
		// 32768 bytes is the furthest back a deflate distance can reach.
		window = new OutputWindow(32768);
		state = INITIAL_STATE;
	}

	/*
	* Determine if the inflater had finished the translation of the data.
	*/
	public boolean isFinished() {
		// Finished needs both the final block decoded and every decoded byte already read out
		// through inflate.
		return (state == ENCODE_COMPLETE) && (window.available() == 0);
	}

	/*
	* Return the number of bytes already translated.
	*/
	public int getAvailable() {
		return window.available();
	}

	/*
	* Determine if the inflater needs more data to translate.
	*/
	public boolean needsInput() {
		return input.isEnd();
	}

	/**
	 * Decodes the symbols of a Huffman-coded block. Returns false only when input runs out in the
	 * middle of a symbol or its extra bits. Returns true when the block ended or the window needs
	 * draining first.
	 */
	private boolean decodeCodes() {
		/*
		* Decodes symbols while the output window has room for a full match.
		*/
		int available = window.freeSpace();
		// 258 is the longest match, so while this much room is free a literal always fits without
		// further checks.
		while (available >= 258) {
			switch (stage) {
				case DECODE_LITERALS:
				int symbol;
				// Symbols 0..255 are literal bytes. The mask stops the loop on 256 and above, and
				// also on -1 when input ran out.
				while (((symbol = literalTree.decodeSymbol(input)) & ~255) == 0) {
					window.write(symbol);
					// Stop before the margin is lost. stage stays DECODE_LITERALS, so decoding
					// resumes cleanly.
					if (--available < 258) {
						return true;
					}
				}
				if (symbol == -1) {
					return false;
				}
				// 256 ends the block. The next step reads a new block header, or finishes if this
				// was the last block.
				if (symbol == 256) {
					state = INITIAL_STATE;
					return true;
				}
				matchLength = lengthBase[symbol - 257];
				pendingExtraBits = lengthExtraBits[symbol - 257];
				stage = HEADER_DECODE;
				// The cases fall through on purpose. A stage interrupted by missing input resumes
				// at this same point on the next call, because stage is only advanced once its
				// bits have been read.
				case HEADER_DECODE:
				if (pendingExtraBits > 0) {
					// Peek before skip, so no bits are consumed when fewer than needed are
					// buffered.
					int bits = input.peekBits(pendingExtraBits);
					if (bits < 0) {
						return false;
					}
					matchLength += bits;
					input.skipBits(pendingExtraBits);
				}
				stage = DECODE_DISTANCE;
				case DECODE_DISTANCE:
				{
					int symbol2 = distanceTree.decodeSymbol(input);
					if (symbol2 == -1) {
						return false;
					}
					matchDistance = distanceBase[symbol2];
					pendingExtraBits = distanceExtraBits[symbol2];
				}
				stage = DECODE_MATCH;
				case DECODE_MATCH:
				// If the match does not fit yet, return so inflate can drain the window. The
				// distance extra bits are still unread, and this stage is re-entered later.
				if (matchLength > available) {
					return true;
				}
				if (pendingExtraBits > 0) {
					int bits2 = input.peekBits(pendingExtraBits);
					if (bits2 < 0) {
						return false;
					}
					matchDistance += bits2;
					input.skipBits(pendingExtraBits);
				}
				window.copyMatch(matchLength, matchDistance);
				available -= matchLength;
				stage = DECODE_LITERALS;
				break;
			}
		}
		return true;
	}

	/**
	 * Runs one step of the block state machine. Returns true while progress may continue, false
	 * when more input is needed or the stream is done. Any exception is rethrown as code 101, and
	 * the original cause is not kept.
	 */
	protected boolean decode() throws ValidationException {
		try {
			switch (state) {
				case INITIAL_STATE:
				if (lastBlock) {
					state = ENCODE_COMPLETE;
					return false;
				}
				// The three header bits: the lowest marks the final block and the upper two select
				// the block type.
				int num = input.readBits(3);
				if (num == -1) {
					return false;
				}
				lastBlock = (num & 1) == 1;
				// 0 is stored, 1 is fixed Huffman, 2 is dynamic Huffman, and 3 is rejected.
				switch (num >> 1) {
					case 0:
					// Stored block lengths and data start on a byte boundary, so leftover bits of
					// the current byte are dropped.
					input.alignToByte();
					state = STORED_BLOCK_LENGTH;
					return true;
                	case 1:
					literalTree = HuffmanTree.fixedLiteralTree();
					distanceTree = HuffmanTree.fixedDistanceTree();
					stage = DECODE_LITERALS;
					state = DECODE_BLOCKS;
					return true;
                	case 2:
					state = TABLES_IMP;
					dynamicHuffman = new DynamicHuffman();
					return true;
                	default:
					throw new ValidationException(101, "Unknown block type.");
				}
                case STORED_BLOCK_LENGTH:
				storedLength = input.readBits(16);
				if (storedLength == -1) {
					return false;
				}
				state = STORED_BLOCK_BODY;
				case STORED_BLOCK_BODY:
				int complement = input.readBits(16);
				if (complement == -1) {
					return false;
				}
				// The second field must be the ones' complement of the length. For example, length
				// 5 requires 65530.
				if (complement != (storedLength ^ 65535)) {
					throw new ValidationException(101, "Bad length.");
				}
				state = STORED_BLOCK_DATA;
				// The break leaves the switch to reach the stored-byte copy below.
				case STORED_BLOCK_DATA:
				break;
                case TABLES_IMP:
				// False means input ran out while reading the tables. The same DynamicHuffman
				// object continues on the next call.
				if (!dynamicHuffman.readTables(input)) {
					return false;
				}
				literalTree = dynamicHuffman.getLiteralTree();
				distanceTree = dynamicHuffman.getDistanceTree();
				state = DECODE_BLOCKS;
				stage = DECODE_LITERALS;
                case DECODE_BLOCKS:
				return decodeCodes();
                case ENCODE_COMPLETE:
				return false;
                default:
				throw new ValidationException(199, "End of case statement!");
			}
			// copyStored may move fewer bytes than requested. The rest stays in storedLength for
			// later calls.
			int ret = window.copyStored(input, storedLength);
			storedLength -= ret;
			if (storedLength == 0) {
				state = INITIAL_STATE;
				return true;
			}
			return !input.isEnd();
		}
		catch (Exception e) {
			throw new ValidationException(101, "Error decoding compressed data.");
		}
	}

	/**
	* Adds compressed input data.
	*
	* @param inData the input.
	* @param off the offset of the first byte in inData.
	* @param len the number of bytes to add.
	*/
	public void setInput(byte[] inData, int off, int len) throws ValidationException {
		// totalIn counts bytes supplied, not bytes consumed.
		input.setInput(inData, off, len);
		totalIn += len;
	}

	/**
	* Inflates the compressed stream to the output buffer.  If this
	* returns 0, you should check, if needsInput() returns true;
	* if yes you must supply some more input, otherwise this means
	* end of stream.
	* @param outData the output buffer.
	* @param off the offset in the output buffer.
	* @param len the maximum number of bytes to produce.
	* @return the number of bytes of output produced, 0 if no bytes
	* could be produced.
	* @exception ValidationException if len is not positive or the data cannot be decoded.
	*/
	public int inflate(byte[] outData, int off, int len) throws ValidationException {
		if (len <= 0) {
			throw new ValidationException(199, "Can't inflate <= 0 bytes of input!");
		}
		int amountTranslated = 0;
		// Hand out already decoded bytes before decoding more. The loop ends when len is filled,
		// or when decode makes no progress and the window is empty.
		do {
			int amount = window.read(outData, off, len);
			off += amount;
			amountTranslated += amount;
			totalOut += amount;
			len -= amount;
			if (len == 0) {
				return amountTranslated;
			}
		} while (this.decode() || window.available() > 0);
		return amountTranslated;
	}

	/**
	* Return the remaining length of the input data buffer.
	*/
	public int getRemaining() {
		return input.availableBytes();
	}

	/*
	* Returns up to inputLen of the remaining input bytes, starting at
	* the next byte boundary.
	*/
	public byte[] getOutput(int inputLen) {
		if (inputLen > getRemaining()) {
			inputLen = getRemaining();
		}
		byte[] tempData = new byte[inputLen];
		input.alignToByte();
		input.readBytes(tempData, 0, tempData.length);
		return tempData;
	}

	public void throwStreamEnd() {
		throw new ValidationException(150, "Deflated stream ends early.");
	}
}
