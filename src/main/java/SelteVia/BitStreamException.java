package SelteVia;

/** The package's coded runtime error (see ErrorFormatter) under the name this part uses. */
public class BitStreamException extends ErrorFormatter {
  public BitStreamException(int code, String message) {
    super(code, message);
  }

  public BitStreamException(Throwable cause, int code, String message) {
    super(cause, code, message);
  }

  public BitStreamException(Throwable cause) {
    super(cause);
  }
}
