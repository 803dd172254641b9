/*
 * Holds a cipher configuration with a single fixed 128-bit key size and a 64-bit block and IV, and
 * builds encryptor and decryptor transforms that receive the key, the IV and the configured mode
 * and padding codes. Key and IV generation fill them with random bytes sized from the bit
 * settings.
 */
package SelteVia;

/**
 * CipherSpec with a 128-bit key and 64-bit blocks and IV.
 */
public class AesCipherSpec extends CipherSpecBase {
    /**
     * Default constructor to build the CipherSpec.
     */
    public AesCipherSpec() {
        keySizes    = new KeyRange[]{new KeyRange(128, 128, 0)};
        ivSizes     = new KeyRange[]{new KeyRange(64, 64, 0)};
        blockSizeBits = 64;
        ivSizeBits  = 64; 
        keySizeBits = 128;
        cipherMode  = 1;
        paddingMode = 1;
    }

    @Override
    public BlockTransform createEncryptor(byte[] key, byte[] iv)
        throws CryptoException {
        return new BlockCipher64Encryptor(key, iv, cipherMode, paddingMode);
    }

    @Override
    public BlockTransform createDecryptor(byte[] key, byte[] iv)
        throws CryptoException {
        return new BlockDecryptor(key, iv, cipherMode, paddingMode);
    }

    @Override
    public void generateKey() throws CryptoException {
        // 128 / 8 gives a 16-byte key, and generateIv below produces 64 / 8 = 8 bytes.
        setKey(RandomBytes.generate(keySizeBits / 8));
    }

    @Override
    public void generateIv() throws CryptoException {
        setIv(RandomBytes.generate(ivSizeBits / 8));
    }

    @Override
    public void setKey(byte[] skey) throws CryptoException {
        super.setKey(skey);
    }
}
