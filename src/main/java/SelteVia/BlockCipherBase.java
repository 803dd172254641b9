package SelteVia;

/**
 * Base of the encrypting engines (see BlockCipherMode). The block function is processBlock, or
 * processData, initCipher or transform: each engine overrides the one it names.
 */
abstract class BlockCipherBase extends BlockCipherMode {
  protected BlockCipherBase(byte[] iv, int blockSize, int feedbackSize, int mode, int paddingMode) {
    super(iv, blockSize, feedbackSize, mode, paddingMode);
  }

  @Override
  protected void processBlock() throws Exception {
    processData();
  }

  protected void processData() throws Exception {
    initCipher();
  }

  protected void initCipher() throws Exception {
    transform();
  }

  protected void transform() throws Exception {
  }
}
