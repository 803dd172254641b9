package SelteVia;

/** The checked crypto error (see CryptoException) under the name this digest gives it. */
public class CryptographicException extends HashException {
  public CryptographicException(String message) {
    super(message);
  }
}
