/*
 * Expands the key once, marks the stream padded and chained, and runs each data buffer through
 * CipherCore with those round keys.
 */
package SelteVia;

class BlockCipherStream3 extends BlockCipherBase {
	private int[] roundKeys;
	
	BlockCipherStream3(byte[] key,  byte[] iv, int mode, int paddingMode) {
		super(iv, 8, 8, mode, paddingMode);
		roundKeys = CipherCore.expandKey(key);
		padded = true;
		chained = true;
	}
	
	@Override
	protected void processData() throws Exception {
		CipherCore.processBlocks(data, roundKeys);		
	}
}
