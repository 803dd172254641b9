package SelteVia;

/**
 * Decoding table of a canonical Huffman code given by its code lengths (RFC 1951 3.2.2), and the
 * fixed literal and distance codes of deflate's block type 1.
 */
public class HuffmanDecoder {
    private static final int MAX_BITS = 15;
    private final int[] count = new int[MAX_BITS + 1];
    private final int[] symbols;

    public HuffmanDecoder(byte[] codeLengths) {
        int[] offsets = new int[MAX_BITS + 2];
        for (byte length : codeLengths) count[length]++;
        count[0] = 0;
        for (int i = 1; i <= MAX_BITS; i++) offsets[i + 1] = offsets[i] + count[i];
        symbols = new int[codeLengths.length];
        for (int symbol = 0; symbol < codeLengths.length; symbol++) {
            if (codeLengths[symbol] != 0) symbols[offsets[codeLengths[symbol]]++] = symbol;
        }
    }

    /**
     * Decodes one symbol, reading the code one bit at a time; returns -1, consuming nothing, when
     * the input holds too few bits.
     */
    public int decodeSymbol(BitReader in) {
        int code = 0, first = 0, index = 0;
        for (int length = 1; length <= MAX_BITS; length++) {
            int bits = in.peekBits(length);
            if (bits < 0) return -1;
            code |= (bits >> (length - 1)) & 1;
            if (code - first < count[length]) {
                in.skipBits(length);
                return symbols[index + code - first];
            }
            index += count[length];
            first = (first + count[length]) << 1;
            code <<= 1;
        }
        throw new HttpErrorException(101, "Invalid Huffman code.");
    }

    public static HuffmanDecoder fixedLiteralTree() {
        byte[] lengths = new byte[288];
        for (int i = 0; i < 288; i++) lengths[i] = (byte) (i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8);
        return new HuffmanDecoder(lengths);
    }

    public static HuffmanDecoder fixedDistanceTree() {
        byte[] lengths = new byte[30];
        java.util.Arrays.fill(lengths, (byte) 5);
        return new HuffmanDecoder(lengths);
    }
}
