package SelteVia;

/** The package's checked error (see CacheException) with a numeric code. */
public class QueryException extends SqlException {
  public QueryException(int code, String message) {
    super(String.valueOf(code), message);
  }
}
