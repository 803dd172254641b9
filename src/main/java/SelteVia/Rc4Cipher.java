/*
 * RC4 stream cipher. initKey runs the key schedule over a 256-entry table, and process XORs data
 * in place with the keystream, so the same call both encrypts and decrypts. The two indices
 * persist between process calls, so data split across calls gets the same result as data processed
 * in one call.
 */
package SelteVia;

public class Rc4Cipher extends StreamCipher {

    private int[] sbox = new int[256];
    /**
     * Keystream indices x (slot 0) and y (slot 1), saved after each process call.
     */
    private int[] state = new int[2];

    public Rc4Cipher() {
        this.state[1] = 0;
        this.state[0] = 0;
    }

    /**
     * Generates the key.
     */
    public void initKey(byte[] key) {
        this.state[1] = 0;
        this.state[0] = 0;
        // A null or empty key resets the indices but leaves the table as it was.
        if ((key == null) || (key.length == 0)) {
            return;
        }
        for (int i = 0; i < 256; i++) {
            this.sbox[i] = i;
        }

        int j = 0;
        int t = 0;
        for (int i = 0; i < 256; i++) {
            // Each step swaps entry i with entry j, where j accumulates the table entries and the
            // key bytes cycled over the key length, taken mod 256.
            j = (j + this.sbox[i] + (key[i % key.length])) & 0xff;
            t = this.sbox[i];
            this.sbox[i] = this.sbox[j];
            this.sbox[j] = t;
        }
    }

    public void encrypt(byte[] data) {
        process(data);
    }

    @Override
    public void process(byte[] data) {
        if ((data == null) || (data.length <= 0)) {
            return;
        }
        int x = this.state[0];
        int y = this.state[1];
        int t = 0;
        for (int i = 0; i < data.length; i++) {
            x = (x + 1) & 0xff;
            y = (y + this.sbox[x]) & 0xff;
            t = this.sbox[x];
            this.sbox[x] = this.sbox[y];
            this.sbox[y] = t;
            // After entries x and y are swapped, each byte is XORed with table[(table[x] +
            // table[y]) mod 256].
            data[i] = (byte)(data[i] ^ this.sbox[(this.sbox[x]+sbox[y]) & 0xff]);
        }
        this.state[0] = x;
        this.state[1] = y;
    }
}
