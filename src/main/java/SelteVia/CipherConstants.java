package SelteVia;

/**
 * Constants of the cipher code: BLOCK_MODE is the empty block a keyed hash's final transform is
 * given when all data went in before.
 */
class CipherConstants {
    static final byte[] BLOCK_MODE = new byte[0];
}
