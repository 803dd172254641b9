package SelteVia;

/** The coded error of the TDS engine (see ErrorFormatter); code 14 is a failed login. */
public class TdsException extends ErrorFormatter {
  public TdsException(int code, String message) {
    super(code, message);
  }
}
