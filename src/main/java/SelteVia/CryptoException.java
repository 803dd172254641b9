package SelteVia;

/** A checked error of the cipher, digest and key classes. */
public class CryptoException extends LegacyCryptoException {
  public CryptoException(String message) {
    super(message);
  }
}
