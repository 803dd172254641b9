package SelteVia;

/**
 * HMAC_SHA1 cryptographic digest generator.
 */
public class HmacSha1 extends HmacEngine {
    /**
     * Default constructor.
     */
    public HmacSha1() throws CryptoException {
        this((byte[])null);
    }

    /**
     * Provide initial hashing key.
     */
    public HmacSha1(byte[] key) throws CryptoException {
        super("SHA1", key);
    }
}
