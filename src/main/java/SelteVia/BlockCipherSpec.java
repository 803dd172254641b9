/*
 * Sets up a block cipher's key and block size ranges and its defaults. Each createEncryptor or
 * createDecryptor call then hands the key, IV, mode and padding to a new EncryptingCipher or
 * DecryptingCipher.
 */
package SelteVia;

/**
 * Block cipher with keys of 1 to 448 bits and 64-bit blocks.
 */
public class BlockCipherSpec extends BlockCipherBase2 {
	public BlockCipherSpec() {
		keySizes = new KeySizeRange[] { new KeySizeRange(1, 448, 1) };
		blockSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
		blockBits = 64;
		ivBits = 64;
		// Generated keys are 128 bits even though setKey accepts lengths across the declared
		// range.
		keyBits = 128;
		mode = 1;
		padding = 1;
	}
	
	@Override
	public BlockCipher2 createEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new EncryptingCipher(key, iv, mode, padding);
	}
	
	@Override
	public BlockCipher2 createDecryptor(byte[] key, byte[] iv) throws CryptoException {
		return new DecryptingCipher(key, iv, mode, padding);
	}
	
	@Override
	public void generateKey() throws CryptoException {
		// With the default keyBits of 128 this draws 16 random bytes; ivBits gives 8 bytes for the
		// IV.
		setKey(RandomBytes.generate(keyBits/8));
	}
	
	@Override
	public void generateIv() throws CryptoException {
		setIv(RandomBytes.generate(ivBits/8));
	}
	
	@Override
	public void setKey(byte[] key) throws CryptoException {
		super.setKey(key);
	}

}
