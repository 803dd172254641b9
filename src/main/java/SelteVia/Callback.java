package SelteVia;

/** A call made back with one value (a cursor on its current row, or the outcome of a run). */
public interface Callback {
  void call(Object value) throws Exception;
}
