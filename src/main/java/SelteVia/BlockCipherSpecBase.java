package SelteVia;

/**
 * Base of the decrypting engines: ECB and OFB run as BlockCipherMode runs them, CBC and CFB are
 * undone here, and PKCS7 padding is taken off at the end. The engine's block function
 * (processBlock, initSubkeys or finalizeKey) decrypts in CBC and ECB and encrypts in OFB and CFB.
 */
abstract class BlockCipherSpecBase extends BlockCipherMode {
  protected BlockCipherSpecBase(byte[] iv, int blockSize, int feedbackSize, int mode, int paddingMode) {
    super(iv, blockSize, feedbackSize, mode, paddingMode);
  }

  @Override
  protected void processBlock() throws Exception {
    initSubkeys();
  }

  protected void initSubkeys() throws Exception {
    finalizeKey();
  }

  protected void finalizeKey() throws Exception {
  }

  @Override
  public int transformInto(byte[] input, int inOffset, int inLen, byte[] output, int outOffset)
      throws Exception {
    if (variant == 1) {
      for (int n = 0; n < inLen; n += blockSize) {
        byte[] cipherText = ByteUtil.copyRange(input, inOffset + n, blockSize);
        System.arraycopy(cipherText, 0, workBlock, 0, blockSize);
        processBlock();
        for (int i = 0; i < blockSize; i++) output[outOffset + n + i] = (byte) (workBlock[i] ^ iv[i]);
        System.arraycopy(cipherText, 0, iv, 0, blockSize);
      }
      return inLen;
    }
    if (variant == 4) {
      System.arraycopy(iv, 0, workBlock, 0, blockSize);
      for (int n = 0; n < inLen; n += blockSize) {
        processBlock();
        for (int i = 0; i < blockSize && n + i < inLen; i++) {
          byte c = input[inOffset + n + i];
          output[outOffset + n + i] = (byte) (workBlock[i] ^ c);
          workBlock[i] = c;
        }
      }
      System.arraycopy(workBlock, 0, iv, 0, blockSize);
      return inLen;
    }
    return super.transformInto(input, inOffset, inLen, output, outOffset);
  }

  @Override
  public byte[] doFinal(byte[] src, int offset, int count) throws Exception {
    boolean stream = variant == 3 || variant == 4;
    if (!stream && count % blockSize != 0) {
      throw new CryptoException("Length of the data to decrypt is invalid.");
    }
    byte[] out = new byte[count];
    transformInto(src, offset, count, out, 0);
    if (stream || paddingMode != 2 || count == 0) return out;
    int pad = out[count - 1] & 0xFF;
    if (pad < 1 || pad > blockSize) throw new CryptoException("Padding is invalid and cannot be removed.");
    return ByteUtil.copyRange(out, 0, count - pad);
  }
}
