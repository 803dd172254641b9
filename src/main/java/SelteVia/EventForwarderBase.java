package SelteVia;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The base of the remoting listeners: a server socket on the bind address and the LocalPort
 * property, each accepted client served in a thread of its own by the channel the subclass makes
 * (createChannel) and registers in channels; the listener's state, mode, timeout (seconds of
 * client idleness), packet size, properties and trace stream; its events go to the notify hooks.
 */
public class EventForwarderBase {
  protected final Object owner;
  protected final Object channelLock;
  protected final Hashtable<String, ServerChannel> channels = new Hashtable<String, ServerChannel>();
  protected final Properties properties = new Properties();
  protected DataStream stream;
  protected int packetSize = 4096;
  protected int timeout;
  protected int state;
  protected int mode;
  private String bindAddress;
  private ServerSocket listener;
  private int channelCount;

  protected EventForwarderBase(Object owner, Object channelLock) {
    this.owner = owner;
    this.channelLock = channelLock;
  }

  /** The channel serving an accepted client; a listener that makes none closes the client. */
  protected ServerChannel createChannel(Socket socket, String channelId) {
    return null;
  }

  /** Opens the listener and its accept thread (a non-daemon thread), or closes it. */
  public void setListening(boolean listening) throws ErrorFormatter {
    if (!listening) {
      try {
        if (listener != null) {
          listener.close();
        }
      } catch (IOException e) {
        // closed either way
      }
      setState(TdsServer.STATE_CLOSED);
      return;
    }
    if (listener != null && !listener.isClosed()) {
      return;
    }
    final ServerSocket socket;
    try {
      int port = StringUtil2.toInt(properties.getProperty("LocalPort"), 0);
      socket = new ServerSocket(port, 50, bindAddress == null ? null : InetAddress.getByName(bindAddress));
    } catch (IOException e) {
      throw new ErrorFormatter(e);
    }
    listener = socket;
    setState(TdsServer.STATE_OPEN);
    new Thread(new Runnable() {
      public void run() {
        while (!socket.isClosed()) {
          try {
            accept(socket.accept());
          } catch (IOException e) {
            if (!socket.isClosed()) {
              notifyError("", -1, ErrorFormatter.messageOf(e));
            }
          }
        }
      }
    }, "listener " + socket.getLocalPort()).start();
  }

  private void accept(Socket socket) throws IOException {
    socket.setSoTimeout(timeout * 1000);
    final String id;
    synchronized (channelLock) {
      id = String.valueOf(++channelCount);
    }
    final ServerChannel channel = createChannel(socket, id);
    if (channel == null) {
      socket.close();
      return;
    }
    new Thread(new Runnable() {
      public void run() {
        try {
          channel.run();
        } finally {
          channels.remove(id);
        }
      }
    }, "channel " + id).start();
  }

  protected void setState(int state) {
    this.state = state;
  }

  public void setMode(int mode) throws ExceptionFormatter {
    this.mode = mode;
  }

  public void setBindAddress(String address) throws Exception {
    this.bindAddress = address;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public void applyPacketSize(int size) {
    this.packetSize = size;
  }

  public void attachStream(DataStream stream) {
    this.stream = stream;
  }

  public void addProperty(PropertyString property) {
    properties.setProperty(property.name, property.value);
  }

  public Hashtable<String, ServerChannel> getChannels() {
    return channels;
  }

  /** Closes the listener and every channel. */
  public void shutdown() throws ErrorFormatter {
    setListening(false);
    for (ServerChannel channel : channels.values().toArray(new ServerChannel[0])) {
      channel.close();
    }
  }

  protected void notifyMessage(String source, int code, String message) {
  }

  protected void notifyFlags(String source, int code, boolean[] flags) {
  }

  protected void notifyWarning(String source, int code, String message) {
  }

  protected void notifyError(String source, int code, String message) {
  }
}
