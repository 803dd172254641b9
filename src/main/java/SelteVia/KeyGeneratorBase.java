package SelteVia;

/** Base of the mask generators: cbReturn bytes derived from a seed. */
public abstract class KeyGeneratorBase {
  public abstract byte[] generateBytes(byte[] rgbSeed, int cbReturn) throws CryptoException;
}
