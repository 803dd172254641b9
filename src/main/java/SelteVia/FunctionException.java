package SelteVia;

/** The error of a function evaluation, with a numeric code. */
public class FunctionException extends SqlException {
  public FunctionException(int code, String message) {
    super(String.valueOf(code), message);
  }
}
