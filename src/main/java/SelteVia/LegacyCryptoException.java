package SelteVia;

/**
 * The checked crypto error (see CryptoException) under the name the legacy PBKDF2 code gives it;
 * CryptoException, InvalidDataException, HashAlgorithmException and HashException extend it.
 */
public class LegacyCryptoException extends ProcessingException {
  public LegacyCryptoException(String message) {
    super(message);
  }
}
