package SelteVia;

/** A CryptoException of the digest and keyed-hash classes. */
public class HashException extends HashAlgorithmException {
  public HashException(String message) {
    super(message);
  }
}
