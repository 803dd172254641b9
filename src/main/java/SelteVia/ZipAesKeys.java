package SelteVia;

import java.security.SecureRandom;

/**
 * Keys of a zip AES entry (WinZip AE-1/AE-2): derive draws a random salt of half the key length
 * and runs PBKDF2-HMAC-SHA1 over the password with 1000 rounds, giving the AES key, the HMAC-SHA1
 * key and the two-byte password verifier.
 */
class ZipAesKeys {
    private byte[] salt;
    private byte[] aesKey;
    private byte[] macKey;
    private byte[] passwordVerifier;

    public void derive(byte[] password, KeyParams params) throws CryptoException {
        int keyLength = params.getKeySize() / 8;
        salt = new byte[keyLength / 2];
        new SecureRandom().nextBytes(salt);
        Pbkdf2Generator generator = new Pbkdf2Generator();
        generator.setPassword(password);
        generator.setSalt(salt);
        generator.setIterationCount(1000);
        generator.setKeyLength((2 * keyLength + 2) * 8);
        byte[] derived = generator.deriveKey();
        aesKey = Base64Encoder.copyRange(derived, 0, keyLength);
        macKey = Base64Encoder.copyRange(derived, keyLength, keyLength);
        passwordVerifier = Base64Encoder.copyRange(derived, 2 * keyLength, 2);
    }

    public byte[] getSalt() {
        return salt;
    }

    public byte[] getAesKey() {
        return aesKey;
    }

    public byte[] getMacKey() {
        return macKey;
    }

    public byte[] getPasswordVerifier() {
        return passwordVerifier;
    }
}
