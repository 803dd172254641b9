package SelteVia;

/** Evaluates the current-date functions: the current date and time in UTC. */
public class DateEvaluator {
  public Object evaluate(Object[] args) {
    return DateTimeValue.now();
  }
}
