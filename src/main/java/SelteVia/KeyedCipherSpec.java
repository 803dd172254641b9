/*
 * Block cipher description with 64-bit blocks and IVs, keys allowed from 1 to 448 bits, and a
 * 128-bit default key size. Encryptors and decryptors are built from the key, the IV and the
 * current mode and padding values.
 */
package SelteVia;

public class KeyedCipherSpec extends BlockCipherBase2 {
    public KeyedCipherSpec() {
        super();
        this.keySizes = new KeySizeRange[] {new KeySizeRange(1, 448, 1)};
        this.blockSizes = new KeySizeRange[] {new KeySizeRange(64, 64, 0)};
        this.blockBits = 64;
        this.ivBits = 64;
        this.keyBits = 128;
        this.mode = 1;
        this.padding = 1;
    }

    @Override
    public CipherTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
        return new EncryptorImpl(key, iv, this.mode, this.padding);
    }

    @Override
    public CipherTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
        return new DecryptorImpl(key, iv, this.mode, this.padding);
    }

    @Override
    public void generateKey() throws CryptoException {
        // keyBits / 8 yields 16 random bytes at the default 128 bits.
        this.setKey(RandomSource.randomBytes(this.keyBits / 8));
    }

    @Override
    public void generateIv() throws CryptoException {
        this.setIv(RandomSource.randomBytes(this.ivBits / 8));
    }

    @Override
    public void setKey(byte[] ka) throws CryptoException {
        super.setKey(ka);
    }
}
