package SelteVia;

/** Block cipher with 8-byte blocks that works on a table of 52 subkeys. */
class SubkeyBlockCipher extends BlockCipherSpecBase {
	private short subkeys[] = new short[52];
	
	SubkeyBlockCipher(byte[] key, byte[] iv, int mode, int pd) {
		super(iv, 8, 8, mode, pd);
		// Modes 3 and 4 get the forward key schedule; every other mode gets the inverse schedule.
		if (this.mode == 4 || this.mode == 3) SubkeyMath.expandKey(key, subkeys);
		else SubkeyMath.expandInverseKey(key, subkeys);
		keyLoaded = true;
		ready = true;
	}

	@Override
	protected void initSubkeys() throws Exception { SubkeyMath.cipherBlock(block, subkeys); }
}
