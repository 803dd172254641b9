/*
 * Block cipher using 8-byte blocks whose key is expanded into a 32-int schedule, with CipherCore
 * transforming each block in place.
 */
package SelteVia;

class BlockCipher extends AbstractBlockCipher
{

    private int keySchedule[];

    BlockCipher(byte key[], byte iv[], int mode, int paddingMode)
    {
        super(iv, 8, 8, mode, paddingMode);
        keySchedule = new int[32];
        CipherCore.expandKey(key, 0, keySchedule);
        encryptEnabled = true;
        decryptEnabled = true;
    }

    @Override
    protected void transform()
        throws Exception
    {
        CipherCore.processBlock(block, keySchedule);
    }
}
