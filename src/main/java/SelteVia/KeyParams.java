package SelteVia;

/**
 * Key-size parameter of a key derivation: the key size in bits (128, 192 or 256 for zip AES).
 */
class KeyParams {
    private final int keySize;

    KeyParams(int keySize) {
        this.keySize = keySize;
    }

    public int getKeySize() {
        return keySize;
    }
}
