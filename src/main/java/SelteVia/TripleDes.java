package SelteVia;

/** DES-EDE on 8-byte blocks, handed to the JDK, over three schedules of DesKeySchedule; BlockRounds is this class too. */
class TripleDes {
  static void encryptBlocks(byte[] data, int[] k1, int[] k2, int[] k3) throws CryptoException {
    run(true, data, k1, k2, k3);
  }

  static void decryptBlocks(byte[] data, int[] k1, int[] k2, int[] k3) throws CryptoException {
    run(false, data, k1, k2, k3);
  }

  private static void run(boolean encrypting, byte[] data, int[] k1, int[] k2, int[] k3) throws CryptoException {
    KeyHolder ede = new KeyHolder("DESede", encrypting);
    ede.setKey(DesKeySchedule.keyBytes(k1, k2, k3));
    ede.process(data);
  }
}
