package SelteVia;

/** The package's coded runtime error (see ErrorFormatter) under the name this part uses. */
public class Pop3Exception extends ErrorFormatter {
  public Pop3Exception(int code, String message) {
    super(code, message);
  }

  public Pop3Exception(Throwable cause, int code, String message) {
    super(cause, code, message);
  }

  public Pop3Exception(Throwable cause) {
    super(cause);
  }
}
