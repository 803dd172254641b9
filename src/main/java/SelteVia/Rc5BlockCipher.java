/*
 * Expands its key into 52 short round keys on construction and applies them to the inherited
 * buffer in finalizeKey.
 */
package SelteVia;

class Rc5BlockCipher extends BlockCipherSpecBase {
  private short[] roundKeys = new short[52];

  Rc5BlockCipher(byte[] key, byte[] seed, int rounds, int variant) {
    super(seed, 8, 8, rounds, variant);

    // Variants 3 and 4 take expandKey; any other uses expandKeyLegacy.
    if ((this.variant != 4)
        && (this.variant != 3)) {
      Rc5KeySchedule.expandKeyLegacy(key, roundKeys);
    } else {
      Rc5KeySchedule.expandKey(key, roundKeys);
    }

    keyed = true;
    ready = true;
  }

  @Override
  protected void finalizeKey() throws Exception {
    Rc5KeySchedule.applyKey(buffer, roundKeys);
  }
}
