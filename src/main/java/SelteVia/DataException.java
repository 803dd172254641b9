package SelteVia;

/** An error reading a row's data. */
public class DataException extends SqlException {
  public DataException(String code, String message) {
    super(code, message);
  }
}
