package SelteVia;

/** A syntax or evaluation error of an rsb:if "exp" expression. */
public class ExpressionException extends SqlException {
  public ExpressionException(String message) {
    super("rsb:exp", message);
  }
}
