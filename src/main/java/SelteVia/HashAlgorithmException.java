package SelteVia;

/** The checked crypto error (see CryptoException) under the name the keyed hashes give it. */
public class HashAlgorithmException extends InvalidDataException {
  public HashAlgorithmException(String message) {
    super(message);
  }
}
