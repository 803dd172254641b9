/*
 * Sets up the base cipher for 8-byte blocks with the given IV, mode and padding, marks it keyed
 * for both directions, and has initCipher pass the held key to CipherUtil.
 */
package SelteVia;

class BlockCipherStream2 extends BlockCipherBase {

    private KeyHolder keyHolder;

    BlockCipherStream2(byte[] key, byte[] iv, int mode, int paddingMode) {
        // 8-byte blocks
        super(iv, 8, 8, mode, paddingMode);
        keyHolder = new KeyHolder();
        keyHolder.setKey(key);
        keyed = true;
        encryptEnabled = true;
        decryptEnabled = true;
    }

	@Override
	protected void initCipher()
		throws Exception {
        CipherUtil.init(cipherContext, keyHolder);
    }

}
