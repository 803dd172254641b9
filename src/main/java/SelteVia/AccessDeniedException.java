package SelteVia;

/** A request refused by rsb:restrict after the host answered 401. */
public class AccessDeniedException extends SqlException {
  public AccessDeniedException(SqlException cause) {
    super(cause.getCode(), cause.getMessage(), cause);
  }
}
