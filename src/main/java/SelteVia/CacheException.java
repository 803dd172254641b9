package SelteVia;

/**
 * A checked error with a source code (the operation, formatter or keyword that raised it), a message
 * and optional details. SqlException and IncludeException are this error under other names.
 */
public class CacheException extends Exception {
  private final String code;
  private String details;

  public CacheException(String code, String message) {
    this(code, message, null);
  }

  public CacheException(String code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public String getCode() {
    return code;
  }

  public String getErrorCode() {
    return code;
  }

  public String getDescription() {
    return getMessage();
  }

  public String getDetails() {
    return details;
  }

  public void setDetails(String details) {
    this.details = details;
  }
}
