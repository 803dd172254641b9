package SelteVia;

/** The package's coded runtime error (see ErrorFormatter) under the name this part uses. */
public class ValidationException extends ErrorFormatter {
  public ValidationException(int code, String message) {
    super(code, message);
  }

  public ValidationException(Throwable cause, int code, String message) {
    super(cause, code, message);
  }

  public ValidationException(Throwable cause) {
    super(cause);
  }
}
