/*
 * Builds length-limited canonical Huffman codes from symbol frequencies and writes symbols to a
 * BitOutputBuffer. Callers fill frequencies, call buildCodes, then setSink before writeSymbol.
 * buildCodes merges the two rarest nodes until one root remains, and the root writes each leaf's
 * depth into codeLengths. The lengths are then counted, with depths above maxCodeLength clamped
 * and the excess redistributed. Each length finally gets its run of canonical codes, stored
 * bit-reversed.
 */
package SelteVia;

class HuffmanTree
{
    public byte maxCodeLength = 15;
    private static final int MAX_BLOCK_SIZE = 100;

    public short[] frequencies;// short[maxSymbol]
    public short[] codes; // short[maxSymbol]
    public byte[] codeLengths; // byte[maxSymbol]
    private BitOutputBuffer sink = null;
    private static byte[] REVERSE_NIBBLE = null;

    static
    {
        // A 4-bit reversal table: entries 0 to 3 are set directly, and each later entry adds 2, 1
        // or 3 to them, because a value's top two bits 01, 10 or 11 become the reversal's bottom
        // two bits 10, 01 or 11.
        REVERSE_NIBBLE = new byte[16];
        REVERSE_NIBBLE[0] = 0;
        REVERSE_NIBBLE[1] = 8;
        REVERSE_NIBBLE[2] = 4;
        REVERSE_NIBBLE[3] = 12;
        for (int i = 0; i < 4; i++)
        {
            REVERSE_NIBBLE[4 + i] = (byte) ((REVERSE_NIBBLE[i] + 2) & 0xf);
            REVERSE_NIBBLE[8 + i] = (byte) ((REVERSE_NIBBLE[i] + 1) & 0xf);
            REVERSE_NIBBLE[12 + i] = (byte) ((REVERSE_NIBBLE[i] + 3) & 0xf);
        }
    }

    // Reverses the order of the 16 low bits of the value.
    public static short reverseBits(int aValue) throws RuntimeException
    {
        // Each nibble is reversed and moved to the mirrored position; for example 0x8000 has top
        // nibble 8, which reverses to 1 at the bottom, giving 0x0001.
        return (short) ((REVERSE_NIBBLE[aValue & 0xF] << 12)
                | (REVERSE_NIBBLE[(aValue >> 4) & 0xF] << 8)
                | (REVERSE_NIBBLE[(aValue >> 8) & 0xF] << 4) | (REVERSE_NIBBLE[(aValue >> 12)] & 0xF));
    }

    public HuffmanTree(int maxSymbols, int maxLength)
    {
        this.maxCodeLength = (byte) maxLength;
        frequencies = new short[maxSymbols];
        codes = new short[maxSymbols];
        codeLengths = new byte[maxSymbols];

        for (int i = 0; i < maxSymbols; i++)
        {
            frequencies[i] = 0;
            codes[i] = 0;
            codeLengths[i] = 0;
        }
    }

    // Builds the code lengths and the canonical codes from the frequencies.
    public void buildCodes() throws ErrorFormatter
    {
    	try
        {
			HuffmanNode root = buildTree(frequencies);
			root.assignCodes(codeLengths, 0);
			short[] bitLengthCount = countLengths(codeLengths);
			assignCodes(codeLengths, bitLengthCount);
        }
        catch (ErrorFormatter             e)
        {
            // An ErrorFormatter with code 132 during building falls back to fixSingleCode; any
            // other code is rethrown.
            if (e.getCode() == 132 )
                 fixSingleCode();
            else
                throw e;            
        }
    }

    public void setSink(BitOutputBuffer aStream)
    {
        sink = aStream;
    }

    public void writeSymbol(int symbol)
    {
        // Needs setSink and buildCodes first; the low codeLengths[symbol] bits of the stored code
        // are written.
        sink.writeBits(codes[symbol], codeLengths[symbol]);
    }

    /**
     * Returns the number of leading entries of the codeLengths array that are
     * needed, ignoring trailing zero lengths.
     */
    public int usedLength()
    {
        // For lengths {2,0,3,0,0} the scan stops at index 2 and returns 3; an all-zero array still
        // returns 1 because the loop stops at index 0.
        int index = codeLengths.length - 1;
        while (codeLengths[index] == 0 && index > 0)
            index--;

        return index + 1;
    }

    
	private HuffmanNode buildTree(short[] blCount) throws ErrorFormatter
	{
		// Called with the frequencies; each merge takes the two smallest nodes and puts one back,
		// so the heap shrinks by one until only the root is left.
		NodeMinHeap queue = new NodeMinHeap(blCount, blCount.length);
		while (queue.size > 1)
		{
			HuffmanNode left = queue.extractMin();
			HuffmanNode right = queue.extractMin();
			queue.insert(new HuffmanNode(left, right));
		}

		return queue.extractMin();

	}

   private void limitDepth(byte[] aCodeLength, short[] bitLengthCount, int extraLens)
           throws ErrorFormatter
   {
        int pos = maxCodeLength;
	
	// pos should be always something smaller than maxCodeLength here  
   	while (true)
   	{
   	   	pos--;   		
   		if (bitLengthCount[pos] != 0)
   		{
   			// The scan goes down from maxCodeLength - 1 to the deepest nonzero count. It then
   			// pushes one code per level one level deeper, taking 1 << (maxCodeLength - pos) from
   			// extraLens for each move. This goes on until the excess is used up or the cap is
   			// reached; if excess is left, the scan resumes one level above the level reached.
   			do
   			{
   				bitLengthCount[pos]--;
   				bitLengthCount[pos + 1]++;
   				extraLens -= 1 << (this.maxCodeLength - pos);
   				pos++;
   			}
   			while (extraLens > 0 && pos < this.maxCodeLength);
   			
   			if (extraLens > 0)
   				continue;
   			  			
   			if (extraLens < 0)
   			{
   				// A negative excess moves |extraLens| / 2 codes from the deepest level up one
   				// level.
   				bitLengthCount[this.maxCodeLength] += (short)(extraLens / 2);
   				bitLengthCount[this.maxCodeLength - 1] -= (short)(extraLens / 2);
   			}
   			
   			try
   			{
   				// Lengths are handed out again from the adjusted counts: symbols leave the
   				// frequency heap smallest first, while the length loop starts at the cap, so the
   				// rarest symbols get the longest codes.
   				NodeMinHeap queue = new NodeMinHeap(frequencies, frequencies.length);
   				for (int i = this.maxCodeLength; i >= 1; i--)
   				{
   					for (int j = 0; j < bitLengthCount[i]; j++)
   					{
   						HuffmanNode node = queue.extractMin();
   						aCodeLength[node.symbol] = (byte)i;
   					}
   				}
   			}
   			catch (ErrorFormatter e)
   			{
   				// Code 132 is turned into 199 here so buildCodes does not treat it as a case for
   				// its single-code fallback.
   				if (e.getCode() == 132)
   					throw new ErrorFormatter(199, "Unexpected trivial heap.");
   				else
   					throw e;
   			}
   			
   			break;
   		}
   	}
    }


   private int computeOverflow(byte[] blocks)
           throws ErrorFormatter
   {
        int overflow = 0;
        int codeFor = 0;
        // Walks the overflow depths from deepest to maxCodeLength + 1, halving the carried count
        // at each step, because two codes at one depth take the room of one code a level up; an
        // odd carry throws. Example with maxCodeLength 15 and blocks[17] = 2: depth 17 adds 2 and
        // carries 2, depth 16 adds 1, so the result is 3.
        int pos = (100 + maxCodeLength) - 1;     // start from last possible element
   		while (pos >= maxCodeLength + 1)
   		{
   			if (codeFor % 2 != 0)
   				throw new ErrorFormatter(199, "Uneven overflow.");
   			
   			codeFor /= 2;
   			overflow += codeFor + blocks[pos];
   			codeFor += blocks[pos];

   		 	// next position.
   			pos--;
   		}
   		
   		return overflow;
   }    

	private short[] countLengths(byte[] codeLengths) throws ErrorFormatter
   {
   		// One zeroed slot per original depth, from 0 up to 100 + maxCodeLength - 1.
   		byte[] blocks = new byte[100 + maxCodeLength];
   		
   		for(int i = 0; i < 100 + maxCodeLength; i++)
   		{
   			blocks[i] = 0;
   		}
   		
   		return countLengths(codeLengths, blocks);
   }
   
	private short[] countLengths(byte[] codeLengths, byte[] blocks)
		    throws ErrorFormatter
	{
	    // cnt[index] := number of codeLengths[index] found in codeLengths.
		boolean overflow = false;
		short[] cnt;
		
		cnt = new short[maxCodeLength + 1];
		for (int i = 0; i <= maxCodeLength; i++)
		{
			cnt[i] = 0;
		}

		for (int i = 0; i < codeLengths.length; i++)
		{
			// A too-deep length is recorded in blocks under its original depth and clamped to
			// maxCodeLength, so cnt counts it at the cap.
			if (codeLengths[i] > maxCodeLength)
			{
				// if code is too deep register overflow
				blocks[codeLengths[i]]++;
				codeLengths[i] = (byte)maxCodeLength;
				overflow = true;
			}
			// use index
			cnt[codeLengths[i]]++;
		}

		if (overflow)
		{
			// The excess is measured, and counts and lengths rebalanced, only when some length was
			// clamped.
			int extraLens = computeOverflow(blocks);
			limitDepth(codeLengths, cnt, extraLens);
		}

		return cnt;
	}

    // Assigns a code to each symbol.
   	private void assignCodes(byte[] codeLengths, short[] bitLengthCount)
           throws ErrorFormatter
   {
		int code = 0;
		// Symbols of length 0 get no code, so their count is dropped.
		bitLengthCount[0] = 0;
		
		int[] nextCode = new int[maxCodeLength + 1];
		// Codes are built left-aligned in 16 bits: each length's first code follows all shorter
		// codes, and a length-i code takes 1 << (16 - i) of the space. For lengths {1,2,2},
		// nextCode[1] is 0, nextCode[2] is 32768, and code ends at 65536.
		for (int i = 1; i <= maxCodeLength; i++)
		{
			nextCode[i] = code;
			code += bitLengthCount[i] << (16 - i);
		}

		// 65536 means the codes fill the space exactly; any gap or overlap fails here.
		if (code != 65536) {
			throw new ErrorFormatter(199, "Codes do not add up");
		}

		for (int i = 0; i < codeLengths.length; i++)
		{
			int bits = codeLengths[i];
			if (bits != 0)
			{
				// Codes are stored reversed: in the {1,2,2} case the two length-2 codes 0x8000 and
				// 0xC000 become 0x0001 and 0x0003. Symbols of one length get codes in index order.
				codes[i] = reverseBits(nextCode[bits]);
				nextCode[bits] += 1 << (16 - bits);
			}
		}
	}

    /**
     * Used when no codes could be built: gives the first symbol with a
     * nonzero frequency a code length of one.
     */
    private void fixSingleCode()
    {
        // we always adjust the smallest index frequency
        int index = 0;
        // If every frequency is zero, no length is set.
        while (index < frequencies.length && frequencies[index] == 0)
            index++;
        if (index != frequencies.length)
            codeLengths[index] = 1;
    }
}
