package SelteVia;

/**
 * Enciphers 8-byte blocks with XTEA using a 128-bit key of four ints.
 */
class BlockCipherStream extends BlockCipherBase {

	private int[] key = new int[4];

	private int rounds = 32;

	BlockCipherStream(byte[] sourceKey, byte[] input, int inOfs, int blockSize, int rounds) {
		super(input, 8, 8, inOfs, blockSize);
		XteaCipher.loadKey(sourceKey, key);
		// The rounds argument replaces the default of 32.
		this.rounds = rounds;
		this.ready = true;
		this.keyLoaded = true;
	}

	@Override
	protected void processBlock() throws Exception {
		XteaCipher.encipher(block, key, rounds);
	}
}
