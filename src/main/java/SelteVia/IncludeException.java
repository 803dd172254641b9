package SelteVia;

/** The package's checked error (see CacheException) as the script keywords raise it. */
public class IncludeException extends SqlException {
  public IncludeException(String code, String message) {
    super(code, message);
  }
}
