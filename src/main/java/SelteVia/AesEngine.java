package SelteVia;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in counter mode as zip AES encryption uses it: a 16-byte little-endian counter starting at
 * 1, whose AES encryption is XORed onto the data. process encrypts (or decrypts) in place, block
 * by block; a shorter last block uses the start of its key stream block.
 */
class AesEngine {
    private final Cipher cipher;
    private final byte[] counter = new byte[16];
    private final byte[] keyStream = new byte[16];

    AesEngine(byte[] key) throws GeneralSecurityException {
        cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
    }

    public void process(byte[] data) throws GeneralSecurityException {
        for (int pos = 0; pos < data.length; pos += 16) {
            for (int i = 0; i < 16 && ++counter[i] == 0; i++);
            cipher.doFinal(counter, 0, 16, keyStream, 0);
            for (int i = 0; i < 16 && pos + i < data.length; i++) data[pos + i] ^= keyStream[i];
        }
    }
}
