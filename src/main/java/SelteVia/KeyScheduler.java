package SelteVia;

/** The DES key schedules (see DesKeySchedule) under the name this engine gives them. */
class KeyScheduler extends DesKeySchedule {
  static void loadSchedule(byte[] key, int offset, int[] schedule) {
    expand(key, offset, schedule);
  }
}
