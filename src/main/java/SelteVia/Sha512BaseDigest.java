package SelteVia;

import java.math.BigInteger;

/**
 * SHA-512 (FIPS 180-4 §6.4) over a 128-byte block; bitLength bits of the state are given out, so a
 * subclass that loads other initial values and a shorter bitLength is SHA-384. Feed it with update
 * and finish with digest, which starts it over.
 */
public class Sha512BaseDigest implements Cloneable {
  /** The round constants: the first 64 bits of the fractional parts of the cube roots of the first 80 primes. */
  private static final long[] K = new long[80];
  /** The initial values: the same of the square roots of the first 8 primes. */
  private static final long[] IV = new long[8];

  static {
    int n = 0;
    for (int p = 2; n < 80; p++) {
      if (!BigInteger.valueOf(p).isProbablePrime(30)) continue;
      BigInteger cube = BigInteger.valueOf(p).shiftLeft(192);
      BigInteger lo = BigInteger.ZERO;
      BigInteger hi = BigInteger.ONE.shiftLeft(67);
      while (lo.compareTo(hi) < 0) {
        BigInteger mid = lo.add(hi).add(BigInteger.ONE).shiftRight(1);
        if (mid.pow(3).compareTo(cube) <= 0) lo = mid;
        else hi = mid.subtract(BigInteger.ONE);
      }
      if (n < 8) IV[n] = BigInteger.valueOf(p).shiftLeft(128).sqrt().longValue();
      K[n++] = lo.longValue();
    }
  }

  protected int bitLength = 512;
  protected long[] state = new long[8];
  private byte[] buffer = new byte[128];
  private int bufferLength;
  private long byteCount;

  public Sha512BaseDigest() {
    try {
      reset();
    } catch (Exception e) {
    }
  }

  public int getSizeBits() {
    return bitLength;
  }

  public void reset() throws CryptoException {
    System.arraycopy(IV, 0, state, 0, 8);
    bufferLength = 0;
    byteCount = 0;
  }

  protected void copyTo(Sha512BaseDigest target) {
    target.bitLength = bitLength;
    System.arraycopy(state, 0, target.state, 0, 8);
    System.arraycopy(buffer, 0, target.buffer, 0, buffer.length);
    target.bufferLength = bufferLength;
    target.byteCount = byteCount;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    Sha512BaseDigest n = new Sha512BaseDigest();
    copyTo(n);
    return n;
  }

  public void update(byte[] data, int offset, int length) {
    byteCount += length;
    while (length-- > 0) {
      buffer[bufferLength++] = data[offset++];
      if (bufferLength == 128) processBuffer();
    }
  }

  public byte[] digest() throws CryptoException {
    long bits = byteCount << 3;
    buffer[bufferLength++] = (byte) 0x80;
    if (bufferLength > 112) {
      while (bufferLength < 128) buffer[bufferLength++] = 0;
      processBuffer();
    }
    while (bufferLength < 120) buffer[bufferLength++] = 0;
    for (int i = 7; i >= 0; i--) buffer[bufferLength++] = (byte) (bits >>> (i * 8));
    processBuffer();
    byte[] out = new byte[bitLength / 8];
    for (int i = 0; i < out.length; i++) out[i] = (byte) (state[i >>> 3] >>> ((7 - (i & 7)) * 8));
    reset();
    return out;
  }

  private void processBuffer() {
    long[] w = new long[80];
    for (int i = 0; i < 16; i++) {
      long v = 0;
      for (int j = 0; j < 8; j++) v = (v << 8) | (buffer[i * 8 + j] & 0xFF);
      w[i] = v;
    }
    for (int i = 16; i < 80; i++) {
      long s0 = Long.rotateRight(w[i - 15], 1) ^ Long.rotateRight(w[i - 15], 8) ^ (w[i - 15] >>> 7);
      long s1 = Long.rotateRight(w[i - 2], 19) ^ Long.rotateRight(w[i - 2], 61) ^ (w[i - 2] >>> 6);
      w[i] = w[i - 16] + s0 + w[i - 7] + s1;
    }
    long a = state[0], b = state[1], c = state[2], d = state[3];
    long e = state[4], f = state[5], g = state[6], h = state[7];
    for (int i = 0; i < 80; i++) {
      long t1 = h + (Long.rotateRight(e, 14) ^ Long.rotateRight(e, 18) ^ Long.rotateRight(e, 41))
          + ((e & f) ^ (~e & g)) + K[i] + w[i];
      long t2 = (Long.rotateRight(a, 28) ^ Long.rotateRight(a, 34) ^ Long.rotateRight(a, 39))
          + ((a & b) ^ (a & c) ^ (b & c));
      h = g;
      g = f;
      f = e;
      e = d + t1;
      d = c;
      c = b;
      b = a;
      a = t1 + t2;
    }
    state[0] += a;
    state[1] += b;
    state[2] += c;
    state[3] += d;
    state[4] += e;
    state[5] += f;
    state[6] += g;
    state[7] += h;
    bufferLength = 0;
  }
}
