/*
 * Triple-DES configuration that admits key sizes from 128 to 192 in steps of 64 with a default of
 * 128. It checks each 8-byte part of a new key and hands the key, IV and current mode and padding
 * to TripleDesEncryptor or TripleDesDecryptor.
 */
package SelteVia;

public class TripleDesAlgorithm extends SymmetricAlgorithm {

    public TripleDesAlgorithm() {
        legalKeySizes = new KeySizes[] {
            new KeySizes(128, 192, 64)
        };
        keySize = 128;
    }

    @Override
    public CryptoTransform createEncryptor(byte[] keyBytes, byte[] iv)
            throws CryptoException {
        return new TripleDesEncryptor(keyBytes, iv, mode, padding);
    }

    @Override
    public CryptoTransform createDecryptor(byte[] keyBytes, byte[] iv)
            throws CryptoException {
        return new TripleDesDecryptor(keyBytes, iv, mode, padding);
    }

    @Override
    public void setKey(byte[] keyBytes)
            throws CryptoException {
        super.setKey(keyBytes);

        // Each 8-byte part of the key is handled on its own.
        checkKeyPart(key, 0);
        checkKeyPart(key, 8);
        // A 16-byte key has only two parts, so the third check runs only for 24-byte keys.
        if (key.length == 24) {
            checkKeyPart(key, 16);
        }
    }

}
