package SelteVia;

/** An argument that is not valid for the call it is passed to. */
public class InvalidArgumentException extends CacheException {
  public InvalidArgumentException(String message) {
    super("InvalidArgument", message);
  }

  public InvalidArgumentException(Throwable cause) {
    super("InvalidArgument", ErrorFormatter.format(cause), cause);
  }
}
