package SelteVia;

/**
 * Triple-DES cipher on 8-byte blocks. The constructor expands the key into three DES schedules.
 * processBlock runs the data block through all three, encrypting or decrypting by mode.
 */
class TripleDesCipher extends BlockCipherSpecBase
{
  private int[] key1 = new int[32];
  private int[] key2 = new int[32];
  private int[] key3 = new int[32];

  TripleDesCipher(byte[] key, byte[] iv, int cipherMode, int paddingMode)
  {
    super(iv, 8, 8, cipherMode, paddingMode);
    // The first two schedules come from key bytes 0 to 7 and 8 to 15.
    DesKeySchedule.expand(key, 0, this.key1);
    DesKeySchedule.expand(key, 8, this.key2);
    // a 16-byte key reuses the first key as the third
    if (key.length == 24) {
      this.key3 = new int[32];
      DesKeySchedule.expand(key, 16, this.key3);
    } else {
      // Any length other than 24 takes this branch, and key3 then refers to the same array as
      // key1.
      this.key3 = this.key1;
    }
    this.keySet = true;
    this.initialized = true;
  }

  @Override
  protected void processBlock()
    throws Exception
  {
    // Modes 3 and 4 encrypt. Every other mode decrypts.
    if ((this.mode == 4) || (this.mode == 3))
      TripleDes.encryptBlocks(this.data, this.key1, this.key2, this.key3);
    else
      TripleDes.decryptBlocks(this.data, this.key1, this.key2, this.key3);
  }
}
