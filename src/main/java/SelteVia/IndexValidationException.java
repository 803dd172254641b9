package SelteVia;

/** The coded validation error (see ValidationException) for an index out of range. */
public class IndexValidationException extends ValidationException {
  public IndexValidationException(int code, String message) {
    super(code, message);
  }
}
