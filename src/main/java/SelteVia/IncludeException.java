package SelteVia;

/** The package's checked error (see CacheException) as the script keywords raise it. */
public class IncludeException extends SqlException {
  public IncludeException(String code, String message) {
    super(code, message);
  }

  /** An error of a script element; the message names the script line. */
  public IncludeException(String code, String message, RsbElement element) {
    super(code, element == null ? message : message + " (" + element.location + ")");
  }
}
