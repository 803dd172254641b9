/*
 * Declares what a stream cipher subclass must supply: whole-array encoding and decoding, creating
 * a directional CipherStream, and attaching an existing one.
 */
package SelteVia;

public abstract class StreamCipherBase extends IndexedCursor {
    public abstract byte[] decodeBytes(byte[] data) throws CipherFailureException;

    public abstract byte[] encodeBytes(byte[] data) throws CipherFailureException;

    public abstract CipherStream createStream(boolean forEncryption) throws CipherFailureException;

    public abstract void setStream(CipherStream stream) throws CipherFailureException;

}
