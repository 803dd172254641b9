package SelteVia;

/** What the expressions of a query are prepared with before they are evaluated over rows. */
public class EvalContext {
  private final java.util.List<QueryParameter> parameters = new java.util.ArrayList<QueryParameter>();

  public java.util.List<QueryParameter> getParameters() {
    return parameters;
  }
}
