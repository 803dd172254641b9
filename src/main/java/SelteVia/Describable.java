package SelteVia;

/** A plugin that takes the packets forwarded to it under a description. */
public interface Describable {
  void forwardPacket(String description, byte[] data, String source, String destination, String direction, boolean[] handled);
}
