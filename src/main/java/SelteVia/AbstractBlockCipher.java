package SelteVia;

/** The encrypting-engine base (see BlockCipherBase) under the name this engine gives it. */
abstract class AbstractBlockCipher extends BlockCipherBase {
  protected AbstractBlockCipher(byte[] iv, int blockSize, int feedbackSize, int mode, int paddingMode) {
    super(iv, blockSize, feedbackSize, mode, paddingMode);
  }
}
