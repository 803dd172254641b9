package SelteVia;

import java.net.Socket;

/** The base of SocketConnection: a host, a port and the socket (null until connected); its callers use no other member. */
public class SocketConnectionBase {
  public SocketConnectionBase(Object host, Socket socket, Object port) {
  }
}
