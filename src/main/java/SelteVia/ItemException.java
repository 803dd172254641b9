package SelteVia;

/** An error of an item: a bad index, a missing or read-only attribute; the code is its number. */
public class ItemException extends SqlException {
  public ItemException(int code, String message) {
    super(String.valueOf(code), message);
  }
}
