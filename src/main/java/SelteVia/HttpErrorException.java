package SelteVia;

/** The package's coded runtime error (see ErrorFormatter) under the name this part uses. */
public class HttpErrorException extends ErrorFormatter {
  public HttpErrorException(int code, String message) {
    super(code, message);
  }

  public HttpErrorException(Throwable cause, int code, String message) {
    super(cause, code, message);
  }

  public HttpErrorException(Throwable cause) {
    super(cause);
  }
}
