package SelteVia;

/** RIPEMD-160 (Dobbertin, Bosselaers, Preneel 1996), the digest behind the RIPEMD160 keyed hash. */
class Ripemd160Engine extends HashAlgorithm {
  private static final int[] R = {
    0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
    7, 4, 13, 1, 10, 6, 15, 3, 12, 0, 9, 5, 2, 14, 11, 8,
    3, 10, 14, 4, 9, 15, 8, 1, 2, 7, 0, 6, 13, 11, 5, 12,
    1, 9, 11, 10, 0, 8, 12, 4, 13, 3, 7, 15, 14, 5, 6, 2,
    4, 0, 5, 9, 7, 12, 2, 10, 14, 1, 3, 8, 11, 6, 15, 13};
  private static final int[] R2 = {
    5, 14, 7, 0, 9, 2, 11, 4, 13, 6, 15, 8, 1, 10, 3, 12,
    6, 11, 3, 7, 0, 13, 5, 10, 14, 15, 8, 12, 4, 9, 1, 2,
    15, 5, 1, 3, 7, 14, 6, 9, 11, 8, 12, 2, 10, 0, 4, 13,
    8, 6, 4, 1, 3, 11, 15, 0, 5, 12, 2, 13, 9, 7, 10, 14,
    12, 15, 10, 4, 1, 5, 8, 7, 6, 2, 13, 14, 0, 3, 9, 11};
  private static final int[] S = {
    11, 14, 15, 12, 5, 8, 7, 9, 11, 13, 14, 15, 6, 7, 9, 8,
    7, 6, 8, 13, 11, 9, 7, 15, 7, 12, 15, 9, 11, 7, 13, 12,
    11, 13, 6, 7, 14, 9, 13, 15, 14, 8, 13, 6, 5, 12, 7, 5,
    11, 12, 14, 15, 14, 15, 9, 8, 9, 14, 5, 6, 8, 6, 5, 12,
    9, 15, 5, 11, 6, 8, 13, 12, 5, 12, 13, 14, 11, 8, 5, 6};
  private static final int[] S2 = {
    8, 9, 9, 11, 13, 15, 15, 5, 7, 7, 8, 11, 14, 14, 12, 6,
    9, 13, 15, 7, 12, 8, 9, 11, 7, 7, 12, 7, 6, 15, 13, 11,
    9, 7, 15, 11, 8, 6, 6, 14, 12, 13, 5, 14, 13, 13, 7, 5,
    15, 5, 8, 11, 14, 14, 6, 14, 6, 9, 12, 9, 12, 5, 15, 8,
    8, 5, 12, 9, 12, 5, 14, 6, 8, 13, 6, 5, 15, 13, 11, 11};
  private static final int[] K = {0, 0x5A827999, 0x6ED9EBA1, 0x8F1BBCDC, 0xA953FD4E};
  private static final int[] K2 = {0x50A28BE6, 0x5C4DD124, 0x6D703EF3, 0x7A6D76E9, 0};

  private final int[] state = new int[5];
  private final byte[] buffer = new byte[64];
  private int bufferLength;
  private long byteCount;

  Ripemd160Engine() {
    hashSize = 160;
    initialize();
  }

  @Override
  public void initialize() {
    state[0] = 0x67452301;
    state[1] = 0xEFCDAB89;
    state[2] = 0x98BADCFE;
    state[3] = 0x10325476;
    state[4] = 0xC3D2E1F0;
    bufferLength = 0;
    byteCount = 0;
  }

  @Override
  protected void hashCore(byte[] data, int offset, int length) {
    byteCount += length;
    while (length-- > 0) {
      buffer[bufferLength++] = data[offset++];
      if (bufferLength == 64) processBuffer();
    }
  }

  @Override
  protected byte[] hashFinal() {
    long bits = byteCount << 3;
    buffer[bufferLength++] = (byte) 0x80;
    if (bufferLength > 56) {
      while (bufferLength < 64) buffer[bufferLength++] = 0;
      processBuffer();
    }
    while (bufferLength < 56) buffer[bufferLength++] = 0;
    for (int i = 0; i < 8; i++) buffer[bufferLength++] = (byte) (bits >>> (i * 8));
    processBuffer();
    byte[] out = new byte[20];
    for (int i = 0; i < 20; i++) out[i] = (byte) (state[i >>> 2] >>> ((i & 3) * 8));
    return out;
  }

  private static int f(int j, int x, int y, int z) {
    switch (j >>> 4) {
      case 0: return x ^ y ^ z;
      case 1: return (x & y) | (~x & z);
      case 2: return (x | ~y) ^ z;
      case 3: return (x & z) | (y & ~z);
      default: return x ^ (y | ~z);
    }
  }

  private void processBuffer() {
    int[] x = new int[16];
    for (int i = 0; i < 16; i++) {
      x[i] = (buffer[i * 4] & 0xFF) | (buffer[i * 4 + 1] & 0xFF) << 8
          | (buffer[i * 4 + 2] & 0xFF) << 16 | (buffer[i * 4 + 3] & 0xFF) << 24;
    }
    int a = state[0], b = state[1], c = state[2], d = state[3], e = state[4];
    int a2 = a, b2 = b, c2 = c, d2 = d, e2 = e;
    for (int j = 0; j < 80; j++) {
      int t = Integer.rotateLeft(a + f(j, b, c, d) + x[R[j]] + K[j >>> 4], S[j]) + e;
      a = e;
      e = d;
      d = Integer.rotateLeft(c, 10);
      c = b;
      b = t;
      t = Integer.rotateLeft(a2 + f(79 - j, b2, c2, d2) + x[R2[j]] + K2[j >>> 4], S2[j]) + e2;
      a2 = e2;
      e2 = d2;
      d2 = Integer.rotateLeft(c2, 10);
      c2 = b2;
      b2 = t;
    }
    int t = state[1] + c + d2;
    state[1] = state[2] + d + e2;
    state[2] = state[3] + e + a2;
    state[3] = state[4] + a + b2;
    state[4] = state[0] + b + c2;
    state[0] = t;
    bufferLength = 0;
  }
}
