package SelteVia;

/** Single DES on 8-byte blocks, handed to the JDK, over the schedules of DesKeySchedule. */
class CipherCore extends DesKeySchedule {
  static void expandKey(byte[] key, int offset, int[] schedule) {
    expand(key, offset, schedule);
  }

  static int[] expandKey(byte[] key) {
    int[] schedule = new int[32];
    expand(key, 0, schedule);
    return schedule;
  }

  /** Encrypts data (whole blocks) in place. */
  static void processBlocks(byte[] data, int[] schedule) throws CryptoException {
    KeyHolder des = new KeyHolder("DES", true);
    des.setKey(keyBytes(schedule));
    des.process(data);
  }

  static void processBlock(byte[] block, int[] schedule) throws CryptoException {
    processBlocks(block, schedule);
  }
}
