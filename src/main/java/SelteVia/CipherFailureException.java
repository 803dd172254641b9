package SelteVia;

/** The checked crypto error (see CryptoException) under the name this part gives it. */
public class CipherFailureException extends CryptoException {
  public CipherFailureException(String message) {
    super(message);
  }
}
