package SelteVia;

import java.util.Hashtable;

/** The open connections of the process by session id, up to MaxConnections. */
public class ConnectionPool {
  private static final ConnectionPool instance = new ConnectionPool();
  private static int maxConnections = 0;
  private final Hashtable<String, GoogleBigQueryConnectionBase> connections = new Hashtable<String, GoogleBigQueryConnectionBase>();

  public static ConnectionPool getInstance() {
    return instance;
  }

  public static void setMaxConnections(int max) {
    maxConnections = max;
  }

  public synchronized void add(String id, GoogleBigQueryConnectionBase connection) throws SqlException {
    if (maxConnections > 0 && connections.size() >= maxConnections)
      throw ErrorFactory2.create("ConnectionException", "The maximum number of connections [{0}] has been reached.", new Object[] {maxConnections});
    connections.put(id, connection);
  }

  public synchronized void remove(String id) {
    connections.remove(id);
  }
}
