package SelteVia;

import java.math.BigInteger;

/**
 * IDEA (Lai and Massey) on 8-byte blocks: the 52 16-bit subkeys of a 128-bit key, their inverse
 * for decryption, and the eight rounds and output transform. Rc5KeySchedule is this class too.
 */
class SubkeyMath {
  private static final BigInteger MODULUS = BigInteger.valueOf(65537);

  /** The encryption subkeys: the key's eight 16-bit words, the key rotated left 25 bits for each next eight. */
  static void expandKey(byte[] key, short[] subkeys) {
    long hi = 0;
    long lo = 0;
    for (int i = 0; i < 8; i++) {
      hi = (hi << 8) | (key[i] & 0xFF);
      lo = (lo << 8) | (key[i + 8] & 0xFF);
    }
    for (int i = 0; i < 52; i++) {
      if (i > 0 && i % 8 == 0) {
        long h = (hi << 25) | (lo >>> 39);
        lo = (lo << 25) | (hi >>> 39);
        hi = h;
      }
      subkeys[i] = (short) ((i % 8 < 4 ? hi : lo) >>> (48 - 16 * (i % 4)));
    }
  }

  /** The decryption subkeys: the encryption subkeys inverted and in reverse round order. */
  static void expandInverseKey(byte[] key, short[] subkeys) {
    short[] z = new short[52];
    expandKey(key, z);
    for (int r = 0; r < 9; r++) {
      int e = 48 - 6 * r;
      boolean swap = r > 0 && r < 8;
      subkeys[6 * r] = inverse(z[e]);
      subkeys[6 * r + 1] = (short) -z[e + (swap ? 2 : 1)];
      subkeys[6 * r + 2] = (short) -z[e + (swap ? 1 : 2)];
      subkeys[6 * r + 3] = inverse(z[e + 3]);
      if (r < 8) {
        subkeys[6 * r + 4] = z[e - 2];
        subkeys[6 * r + 5] = z[e - 1];
      }
    }
  }

  /** Runs the block in place under the subkeys. */
  static void cipherBlock(byte[] block, short[] z) {
    int x1 = word(block, 0);
    int x2 = word(block, 2);
    int x3 = word(block, 4);
    int x4 = word(block, 6);
    for (int r = 0; r < 48; r += 6) {
      x1 = multiply(x1, z[r]);
      x2 = (x2 + z[r + 1]) & 0xFFFF;
      x3 = (x3 + z[r + 2]) & 0xFFFF;
      x4 = multiply(x4, z[r + 3]);
      int t0 = multiply(x1 ^ x3, z[r + 4]);
      int t1 = multiply((t0 + (x2 ^ x4)) & 0xFFFF, z[r + 5]);
      t0 = (t0 + t1) & 0xFFFF;
      x1 ^= t1;
      x4 ^= t0;
      int t = x2 ^ t0;
      x2 = x3 ^ t1;
      x3 = t;
    }
    putWord(block, 0, multiply(x1, z[48]));
    putWord(block, 2, x3 + z[49]);
    putWord(block, 4, x2 + z[50]);
    putWord(block, 6, multiply(x4, z[51]));
  }

  /** Multiplication modulo 2^16 + 1, where 0 stands for 2^16. */
  private static int multiply(int a, int b) {
    a &= 0xFFFF;
    b &= 0xFFFF;
    if (a == 0) return (65537 - b) & 0xFFFF;
    if (b == 0) return (65537 - a) & 0xFFFF;
    return (int) (((long) a * b) % 65537) & 0xFFFF;
  }

  private static short inverse(short x) {
    int v = x & 0xFFFF;
    return v <= 1 ? x : (short) BigInteger.valueOf(v).modInverse(MODULUS).intValue();
  }

  private static int word(byte[] b, int i) {
    return (b[i] & 0xFF) << 8 | (b[i + 1] & 0xFF);
  }

  private static void putWord(byte[] b, int i, int v) {
    b[i] = (byte) (v >>> 8);
    b[i + 1] = (byte) v;
  }
}
