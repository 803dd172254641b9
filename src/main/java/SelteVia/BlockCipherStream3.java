package SelteVia;

class BlockCipherStream3 extends BlockCipherBase {
	private int[] roundKeys;
	
	/**
	 * Round keys are expanded once here and reused for every block processData handles.
	 */
	BlockCipherStream3(byte[] key,  byte[] input, int offset, int length) {
		super(input, 8, 8, offset, length);
		roundKeys = CipherCore.expandKey(key);
		padded = true;
		chained = true;
	}
	
	@Override
	protected void processData() throws Exception {
		CipherCore.processBlocks(data, roundKeys);		
	}
}
