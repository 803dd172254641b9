/*
 * Symmetric cipher settings with a single legal 128-bit key size and a 64-bit block. Encryption
 * and decryption go to dedicated transform classes, built with the current key, IV, mode and
 * padding.
 */
package SelteVia;

public class BlockCipher64 extends SymmetricCipher
{
    public BlockCipher64()
    {
        legalKeySizes = new KeySizes[] { new KeySizes(128, 128, 0) };
        legalBlockSizes = new KeySizes[] { new KeySizes(64, 64, 0) };
        feedbackSize = 64;
        blockSize = 64;
        keySize = 128;
        cipherMode = 1;
        paddingMode = 1;
    }

    @Override
    public CryptoTransform createEncryptor(byte key[], byte iv[]) throws CryptoException
    {
        return new BlockCipher64Encryptor(key, iv, cipherMode, paddingMode);
    }

    @Override
    public CryptoTransform createDecryptor(byte key[], byte iv[]) throws CryptoException
    {
        return new BlockCipher64Decryptor(key, iv, cipherMode, paddingMode);
    }

    @Override
    public void generateKey() throws CryptoException
    {
        // Key and IV lengths come from the bit sizes: 128/8 gives 16 random key bytes, and 64/8
        // gives 8 IV bytes.
        setKey(RandomBytes.generate(keySize / 8));
    }

    @Override
    public void generateIv() throws CryptoException
    {
        setIv(RandomBytes.generate(blockSize / 8));
    }

    @Override
    public void setKey(byte key[]) throws CryptoException
    {
        super.setKey(key);
    }
}
