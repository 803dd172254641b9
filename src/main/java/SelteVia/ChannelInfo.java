package SelteVia;

/** The state a listener reports for one of its channels: hasFlag is true once the client has logged in. */
public interface ChannelInfo {
  boolean hasFlag();
}
