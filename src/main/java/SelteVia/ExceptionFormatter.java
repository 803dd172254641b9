package SelteVia;

/** The package's coded runtime error (see ErrorFormatter) under the name this part uses. */
public class ExceptionFormatter extends ErrorFormatter {
  public ExceptionFormatter(int code, String message) {
    super(code, message);
  }

  public ExceptionFormatter(Throwable cause, int code, String message) {
    super(cause, code, message);
  }

  public ExceptionFormatter(Throwable cause) {
    super(cause);
  }
}
