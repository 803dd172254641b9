package SelteVia;

/** Receives a connection's log lines up to its verbosity. */
public interface LogWriter {
  void write(String message);
}
