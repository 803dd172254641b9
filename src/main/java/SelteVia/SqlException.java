package SelteVia;

/** The package's checked error (see CacheException) under the name the engines use. */
public class SqlException extends CacheException {
  public SqlException(String code, String message) {
    super(code, message);
  }

  public SqlException(String code, String message, Throwable cause) {
    super(code, message, cause);
  }

  public SqlException(String code, String message, String details) {
    super(code, message);
    setDetails(details);
  }
}
