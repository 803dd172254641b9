/*
 * Sets up an AES cipher description with legal key sizes from 128 to 256 bits in 8-bit steps, a
 * fixed 128-bit block and IV, and a 256-bit default key. Encryptors and decryptors get the key and
 * IV passed in plus the mode settings held at call time.
 */
package SelteVia;

public class AesCipherParameters extends SymmetricCipher {
    public AesCipherParameters() {
        legalKeySizes = new KeySizes[]{new KeySizes(128, 256, 8)};
        legalBlockSizes = new KeySizes[]{new KeySizes(128, 128, 0)};
        this.blockSize = 128;
        this.ivSize = 128;
        this.keySize = 256;
        this.cipherMode = 1;
        this.paddingMode = 1;
    }

    @Override
    public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
        // cipherMode and paddingMode are read at each call, so a later change affects only
        // transforms created afterwards.
        return new AesEncryptor(key, iv, this.cipherMode, this.paddingMode);
    }

    @Override
    public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
        return new AesDecryptor(key, iv, this.cipherMode, this.paddingMode);
    }

    @Override
    public void generateKey() throws CryptoException {
        // The key length in bytes is keySize in bits divided by 8, so the default 256 gives 32
        // random bytes, stored through setKey.
        byte[] bkey;
        int keybits = this.keySize;
        bkey = RandomBytes.next(keybits / 8);
        setKey(bkey);
    }

    @Override
    public void generateIV() throws CryptoException {
        byte[] iv;
        // With the 128-bit ivSize set in the constructor, this draws 16 random bytes.
        int ivbits = this.ivSize;
        iv = RandomBytes.next(ivbits / 8);
        setIV(iv);
    }

    @Override
    public void setKey(byte[] key) throws CryptoException {
        super.setKey(key);
    }
}
