/*
 * A block cipher with 8-byte blocks that loads a four-int key through XteaCipher and enciphers
 * each block in place for the given number of rounds.
 */
package SelteVia;

class BlockCipherStream extends BlockCipherBase {

	private int[] key = new int[4];

	private int rounds = 32;

	BlockCipherStream(byte[] sourceKey, byte[] iv, int mode, int paddingMode, int rounds) {
		super(iv, 8, 8, mode, paddingMode);
		XteaCipher.loadKey(sourceKey, key);
		this.rounds = rounds;
		this.ready = true;
		this.keyLoaded = true;
	}

	@Override
	protected void processBlock() throws Exception {
		XteaCipher.encipher(block, key, rounds);
	}
}
