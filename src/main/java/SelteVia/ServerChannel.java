package SelteVia;

/** One client connection of a listener (EventForwarderBase), served in a thread of its own until closed. */
public interface ServerChannel extends Runnable {
  void close();
}
