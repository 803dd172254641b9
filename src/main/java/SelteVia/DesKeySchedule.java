package SelteVia;

/**
 * DES key schedules for the JDK's DES engine: an int[32] schedule holds the eight key bytes the
 * JDK takes. KeyScheduler and CipherCore are this class too.
 */
class DesKeySchedule {
  static void expand(byte[] key, int offset, int[] schedule) {
    for (int i = 0; i < 8; i++) schedule[i >> 2] = (schedule[i >> 2] << 8) | (key[offset + i] & 0xFF);
  }

  /** The key bytes of the schedules, one after another. */
  static byte[] keyBytes(int[]... schedules) {
    byte[] key = new byte[schedules.length * 8];
    for (int i = 0; i < key.length; i++) key[i] = (byte) (schedules[i / 8][(i % 8) >> 2] >>> (24 - 8 * (i & 3)));
    return key;
  }
}
