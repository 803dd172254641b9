package SelteVia;

/** An index outside the entries of an indexed cursor. */
public class IndexValidationException extends SqlException {
  public IndexValidationException(String message) {
    super("IndexedCursor", message);
  }
}
