package SelteVia;

/**
 * Build the huffman trees for the dynamic huffman form of a deflate stream.
 */
public class DynamicHuffmanReader {
    private int literalCount;
    private int distanceCount;
    private byte[] literalLengths;
    private byte[] distanceLengths;
    private byte[] codeLengths;
    private byte[] codeLengthLengths;
    private HuffmanDecoder codeLengthDecoder;
    /**
     * Order of code lengths for codes of code lengths.
     */
    private static int[] codeLengthOrder = new int[19];
    int index;
    int symbol;
    byte pad = 0;
    int phase;
    int step;
    int codeLengthCount;
    /**
     * Slot i of the header holds the 3-bit length for symbol result[i]. For example, the first
     * three fields set the lengths of symbols 16, 17 and 18.
     */
    public int[] defaultCodeLengthOrder() {
        int result[] = new int[19];
        result[0] = 16;
        result[1] = 17;
        result[2] = 18;
        result[3] = 0;
        result[4] = 8;
        result[5] = 7;
        result[6] = 9;
        result[7] = 6;
        result[8] = 10;
        result[9] = 5;
        result[10] = 11;
        result[11] = 4;
        result[12] = 12;
        result[13] = 3;
        result[14] = 13;
        result[15] = 2;
        result[16] = 14;
        result[17] = 1;
        result[18] = 15;
        return result;
    }
    /**
     * Construct a dynamic huffman reader.
     */
    public DynamicHuffmanReader() {
        // Refills the shared static table; every instance writes identical contents.
        codeLengthOrder = defaultCodeLengthOrder();
        // phase records which header field readHeader reached, so a call that ran out of input
        // resumes at that field.
        phase = 0;
    }
    /**
     * Read code lengths from the specified BitReader, storing them
     * in out.  Decode using codeLengthDecoder.  Symbol 16 repeats the
     * previous length, symbols 17 and 18 repeat zero.
     *
     * @param in is the current BitStream to read from.
     * @param out is the array to receive the lengths.
     * @param codeLengthDecoder decodes the incoming huffman stream.
     * @return false if more input is needed.
     */
    boolean readCodeLengths(BitReader in, byte[] out, HuffmanDecoder codeLengthDecoder) throws ArrayIndexOutOfBoundsException {
        // Resumable loop: step 6 means a new symbol must be decoded, and step 7 means the symbol
        // is known but its repeat bits are still unread. A retry after more input rereads only
        // what is missing.
        while (true) {
            if (index >= out.length) {
                return true;
            }
            if (step == 6) {
                symbol = codeLengthDecoder.decodeSymbol(in);
                // -1 means the input is exhausted; index, step and symbol are kept for the next
                // call.
                if (symbol == -1) {
                    return false;
                }
                step = 7;
            }
            switch(symbol) {
                case 16:
                    {
                        // Symbol 16 copies the previous length, so it needs index > 0. At index 0
                        // this read throws, and readHeader reports the throw as error 101.
                        byte lastLength = out[index - 1];
                        // A -1 from readBits shows up as bits == 2 and means more input is needed.
                        // Otherwise 2 extra bits give 3..6 repeats.
                        int bits = 3 + in.readBits(2);
                        if (bits == 3 - 1) {
                            return false;
                        }
                        step = 6;
                        for (int i = 0; i < bits; i++) {
                            // Runs are not clipped to out.length; a run past the end throws and is
                            // reported as a header error.
                            out[index++] = lastLength;
                        }
                        break;
                    }
                case 17:
                    {
                        // 3 extra bits give 3..10 zeros.
                        int bits = 3 + in.readBits(3);
                        if (bits == 3 - 1) {
                            return false;
                        }
                        step = 6;
                        for (int i = 0; i < bits; i++) {
                            out[index++] = 0;
                        }
                        break;
                    }
                case 18:
                    {
                        // 7 extra bits give 11..138 zeros.
                        int bits = 11 + in.readBits(7);
                        if (bits == 11 - 1) {
                            return false;
                        }
                        step = 6;
                        for (int i = 0; i < bits; i++) {
                            out[index++] = 0;
                        }
                        break;
                    }
                default:
                    {
                        // Symbols 0..15 are stored directly as lengths.
                        out[index++] = (byte) symbol;
                        step = 6;
                        break;
                    }
            }
        }
    }
    /**
     * Read the header on a dynamic huffman stream.
     *
     * @param in is the BitReader from which to read the stream.
     */
    public boolean readHeader(BitReader in) throws HttpErrorException {
        int count;
        try {
            // The cases fall through on purpose. Each phase reads one field and advances, and a
            // false return leaves phase at the field to retry.
            switch(phase) {
                case 0:
                    count = in.readField(5);
                    if (count == -1) {
                        return false;
                    }
                    // A 5-bit field gives 257..288 literal/length codes.
                    literalCount = 257 + count;
                    phase = 1;
                case 1:
                    count = in.readField(5);
                    if (count == -1) {
                        return false;
                    }
                    // A 5-bit field gives 1..32 distance codes.
                    distanceCount = 1 + count;
                    phase = 2;
                    // Literal and distance lengths are read into one array, so a single repeat run
                    // may cross from one set into the other.
                    codeLengths = new byte[literalCount + distanceCount];
                case 2:
                    count = in.readField(4);
                    if (count == -1) {
                        return false;
                    }
                    // 4..19 code-length codes are sent; symbols not listed keep length 0.
                    codeLengthCount = 4 + count;
                    codeLengthLengths = new byte[19];
                    index = 0;
                    phase = 3;
                case 3:
                    // index survives an early return, so the loop resumes at the next unread 3-bit
                    // length.
                    while (index < codeLengthCount) {
                        count = in.readBits(3);
                        if (count == -1) {
                            return false;
                        }
                        codeLengthLengths[codeLengthOrder[index]] = (byte) count;
                        index++;
                    }
                    codeLengthDecoder = new HuffmanDecoder(codeLengthLengths);
                    index = 0;
                    phase = 4;
                    // Step 6 makes readCodeLengths start by decoding a fresh symbol.
                    step = 6;
                case 4:
                    if (!readCodeLengths(in, codeLengths, codeLengthDecoder)) {
                        return false;
                    }
                    literalLengths = new byte[literalCount];
                    distanceLengths = new byte[distanceCount];
                    // For example, with 260 literal and 5 distance codes, codeLengths[0..259]
                    // become literal lengths and [260..264] become distance lengths.
                    System.arraycopy(codeLengths, 0, literalLengths, 0, literalLengths.length);
                    System.arraycopy(codeLengths, literalLengths.length, distanceLengths, 0, distanceLengths.length);
                    return true;
                // After success phase stays 4; a repeated call finds index at the end and rebuilds
                // both arrays.
                default:
                    return true;
            }
        } catch (Exception input) {
            // Any other failure, including array index errors from the repeat runs, becomes error
            // 101.
            if (input instanceof HttpErrorException) {
                throw (HttpErrorException) input;
            }
            throw new HttpErrorException(101, "Error in file header");
        }
    }
    /**
     * Return the HuffmanDecoder for literals and lengths.
     * @return a HuffmanTree for use in decompression.
     */
    public HuffmanDecoder literalDecoder() throws HttpErrorException {
        // literalLengths is set only once readHeader has returned true.
        return new HuffmanDecoder(literalLengths);
    }
    /**
     * Return the HuffmanDecoder for the distances.
     * @return a HuffmanTree for use in decompression.
     */
    public HuffmanDecoder distanceDecoder() throws HttpErrorException {
        return new HuffmanDecoder(distanceLengths);
    }
}
