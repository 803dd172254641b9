package SelteVia;

/** The checked crypto error (see CryptoException) under the name this digest gives it. */
public class DigestException extends HashException {
  public DigestException(String message) {
    super(message);
  }
}
