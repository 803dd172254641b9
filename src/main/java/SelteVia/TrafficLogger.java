package SelteVia;

/** Receives the bytes a connection reads or writes, under a label, while it is active. */
public interface TrafficLogger {
  boolean isActive();

  void log(String label, byte[] bytes, int offset, int length);
}
