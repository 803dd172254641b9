package SelteVia;

/** The package's coded runtime error (see ErrorFormatter) under the name this part uses. */
public class StreamException extends ErrorFormatter {
  public StreamException(int code, String message) {
    super(code, message);
  }

  public StreamException(Throwable cause, int code, String message) {
    super(cause, code, message);
  }

  public StreamException(Throwable cause) {
    super(cause);
  }
}
