package SelteVia;

/** The checked crypto error (see CryptoException) under the name ByteArrayHolder gives it. */
public class InvalidDataException extends CryptoException {
  public InvalidDataException(String message) {
    super(message);
  }
}
