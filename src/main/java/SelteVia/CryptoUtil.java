package SelteVia;

/**
 * Static helpers over the crypto engines.
 */
class CryptoUtil {
    /** The value of a keyed hash finished with doFinal. */
    static byte[] getMac(Digest mac) {
        return mac.getHash();
    }
}
