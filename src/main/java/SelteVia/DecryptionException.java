package SelteVia;

/** Coded error of a message that cannot be decrypted (see ErrorFormatter). */
class DecryptionException extends ErrorFormatter {
  DecryptionException(int code, String message) {
    super(code, message);
  }
}
