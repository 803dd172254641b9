package SelteVia;

/**
 * Settings of a cipher component: the algorithm code, the key length in bits it implies, the TEA
 * variant, and named settings read and written through handleProperty.
 */
public class CipherSettings {
  private int algorithm;
  private int keyLength;
  private int teaAlgorithm;

  public CipherSettings(Object owner, Object properties, int algorithm) {
    this.algorithm = algorithm;
  }

  public int getAlgorithm() {
    return algorithm;
  }

  public void setAlgorithm(int algorithm) {
    this.algorithm = algorithm;
  }

  public int getKeyLength() {
    return keyLength;
  }

  public void setKeyLength(int keyLength) {
    this.keyLength = keyLength;
  }

  public int getTeaAlgorithm() {
    return teaAlgorithm;
  }

  public void setTeaAlgorithm(String value) {
    teaAlgorithm = Integer.parseInt(value.trim());
  }

  /** Clears what the previous algorithm set: the key length. */
  public void reset() {
    keyLength = 0;
  }

  protected String handleProperty(PropertyRequest request) throws HttpErrorException {
    throw new HttpErrorException(-1, "Unknown setting.");
  }
}
