package SelteVia;

/**
 * Mode-engine base of the block-cipher transforms: the block size, the mode code (1 CBC, 2 ECB,
 * 3 OFB, 4 CFB, held as variant and mode), the padding code, the chaining IV and the work block the
 * engine's block function runs on in place. BlockCipherMode is the encrypting side and
 * BlockCipherSpecBase the decrypting side. The engines reach the work block also as block, data,
 * buffer and cipherContext, and set the flags below once keyed.
 */
abstract class CipherBase implements CryptoTransform, CipherTransform, BlockCipher2 {
  protected byte[] iv;
  protected int blockSize;
  protected int variant;
  protected int mode;
  protected int paddingMode;
  protected byte[] workBlock;
  protected byte[] block;
  protected byte[] data;
  protected byte[] buffer;
  protected byte[] cipherContext;
  /** Set by the engines once keyed; nothing reads them. */
  protected boolean keyed, ready, keyLoaded, encryptEnabled, decryptEnabled, padded, chained, keySet,
      initialized, e2dCapable, ivCapable;

  protected CipherBase(byte[] iv, int blockSize, int feedbackSize, int mode, int paddingMode) {
    this.iv = iv == null ? new byte[blockSize] : iv.clone();
    this.blockSize = blockSize;
    this.variant = mode;
    this.mode = mode;
    this.paddingMode = paddingMode;
    workBlock = block = data = buffer = cipherContext = new byte[blockSize];
  }

  public int transformInto(byte[] input, int inOffset, int inLen, byte[] output, int outOffset)
      throws Exception {
    switch (variant) {
      case 1:
        processCbcEncrypt(input, inOffset, inLen, output, outOffset);
        break;
      case 2:
        processEcb(input, inOffset, inLen, output, outOffset);
        break;
      case 3:
        // OFB: the register is transformed again and again and never fed with the input.
        processOfb(input, inOffset, inLen, output, outOffset);
        break;
      case 4:
        processCfbEncrypt(input, inOffset, inLen, output, outOffset);
        break;
      default:
        throw new CryptoException("Cipher mode " + variant + " is not supported.");
    }
    return inLen;
  }

  /** Transforms the last input, padding or unpadding as the mode and padding codes say. */
  public byte[] transform(byte[] input, int inOffset, int inLen) throws Exception {
    return doFinal(input, inOffset, inLen);
  }

  public abstract byte[] doFinal(byte[] src, int offset, int count) throws Exception;

  protected abstract void processEcb(byte[] srcBuf, int srcOffset, int byteCount, byte[] destBuf,
      int destOffset) throws Exception;

  protected abstract void processCbcEncrypt(byte[] srcBuf, int srcOffset, int byteCount,
      byte[] destBuf, int destOffset) throws Exception;

  protected abstract void processOfb(byte[] srcBuf, int srcOffset, int byteCount,
      byte[] destBuf, int destOffset) throws Exception;

  protected abstract void processCfbEncrypt(byte[] srcBuf, int srcOffset, int byteCount,
      byte[] destBuf, int destOffset) throws Exception;
}
