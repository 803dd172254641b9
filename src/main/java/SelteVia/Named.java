package SelteVia;

/** A plugin that takes the log messages forwarded to it under a name. */
public interface Named {
  void forwardMessage(String name, String message);
}
