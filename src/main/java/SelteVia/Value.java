package SelteVia;

/** A value in a row of the local SQL evaluator (see Row, Tuple, ObjectHolder). */
public interface Value {
  Object getObject();
}
