package SelteVia;

/**
 * The coded runtime error of the package. HttpErrorException, Pop3Exception, BitStreamException,
 * ValidationException, StreamException and ExceptionFormatter are this error under the names their
 * parts give it; it is thrown undeclared.
 */
public class ErrorFormatter extends RuntimeException {
  private final int code;

  public ErrorFormatter(int code, String message) {
    super(message);
    this.code = code;
  }

  public ErrorFormatter(String message) {
    this(-1, message);
  }

  public ErrorFormatter(Throwable cause, int code, String message) {
    super(message, cause);
    this.code = code;
  }

  public ErrorFormatter(Throwable cause) {
    this(cause, cause instanceof ErrorFormatter ? ((ErrorFormatter) cause).getCode() : -1, format(cause));
  }

  public int getCode() {
    return code;
  }

  public int getErrorCode() {
    return code;
  }

  /** The text of an error: its message, or its class name when it has none. */
  public static String format(Throwable e) {
    if (e == null) return "";
    String message = e.getMessage();
    return message == null || message.isEmpty() ? e.getClass().getName() : message;
  }

  public static String describe(Throwable e) {
    return format(e);
  }

  public static String messageOf(Throwable e) {
    return format(e);
  }

  public static String getMessage(Throwable e) {
    return format(e);
  }
}
