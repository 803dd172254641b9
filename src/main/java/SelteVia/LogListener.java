package SelteVia;

/** Receives every line written to a log (the sinkevent:// logs). */
public interface LogListener {
  void log(String line);
}
