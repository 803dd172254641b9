package SelteVia;

/** What the expressions of a query are prepared with before they are evaluated over rows. */
public class EvalContext {
}
