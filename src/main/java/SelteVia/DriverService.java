package SelteVia;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * The remoting daemon of the Google BigQuery driver: keeps the users, databases (driver connection
 * strings), grants and server variables RemotingDaemon gives it, logs to the console or to a
 * rotated log file, tests a database through the driver and listens on the port for the protocol
 * (MYSQL or TDS) clients use.
 */
public class DriverService implements RemotingServer {
  public static final String DRIVER_CLASS = "cdata.jdbc.googlebigquery.GoogleBigQueryDriver";
  public static final String URL_PREFIX = "jdbc:googlebigquery:";

  String serviceName;
  String protocol;
  LinkedHashMap<String, Object> variables = new LinkedHashMap<String, Object>();
  LinkedHashMap<String, String> users = new LinkedHashMap<String, String>();
  LinkedHashMap<String, String> databases = new LinkedHashMap<String, String>();
  LinkedHashMap<String, LinkedHashSet<String>> grants = new LinkedHashMap<String, LinkedHashSet<String>>();
  int sslStoreType;
  String sslStore, sslPassword, sslSubject;
  int port = 3306, maxConnections = 25, sessionTimeout = 20;
  private int verbosity = 1;
  private String logFile;
  private LogRotation rotation = LogRotation.Weekly;
  private ServerSocket listener;
  private TdsServer tds;
  private int sessionCount;
  private final java.util.ArrayList<EngineConnection> sessions = new java.util.ArrayList<EngineConnection>();

  public void setServiceName(String serviceName) {
    this.serviceName = serviceName;
  }

  public String getServerName() {
    return serviceName;
  }

  public void setProtocol(String protocol) {
    this.protocol = protocol == null ? null : protocol.trim().toUpperCase();
  }

  public void applyProtocol() throws Exception {
    if (!RemotingDaemon.MYSQL_PROTOCOL.equals(protocol) && !RemotingDaemon.TDS_PROTOCOL.equals(protocol)) {
      throw Messages.createException("applyProtocol", "The protocol [{0}] is not supported. The options are MYSQL or TDS.", new Object[]{protocol});
    }
  }

  public void setVariable(String name, Object value) {
    if (VERBOSITY.equals(name)) {
      verbosity = ((Integer) value).intValue();
    } else if (LOG_FILE.equals(name)) {
      logFile = (String) value;
    } else if (LOG_ROTATION.equals(name)) {
      rotation = (LogRotation) value;
    } else {
      variables.put(name, value);
    }
  }

  public void addUser(String user, String password) {
    users.put(user, password);
  }

  public void addDatabase(String name, String connection) {
    databases.put(name, connection);
  }

  /** Database names ignore case, as RemotingDaemon's lookups do. */
  public void grantAccess(String database, String user) {
    String key = database.toUpperCase();
    if (!grants.containsKey(key)) {
      grants.put(key, new LinkedHashSet<String>());
    }
    grants.get(key).add(user);
  }

  public void setSslCertificate(int storeType, String store, String password, String subject) {
    this.sslStoreType = storeType;
    this.sslStore = store;
    this.sslPassword = password;
    this.sslSubject = subject;
  }

  /**
   * The log file to write to: a file last written in an earlier day, week or month (by the
   * rotation) is first renamed to name-period.ext, so the first line of a run starts a new file.
   */
  public synchronized String getLogFile() {
    File f = new File(logFile == null ? "" : logFile);
    if (rotation != LogRotation.None && f.isFile()) {
      LocalDate written = Instant.ofEpochMilli(f.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate();
      String period = period(written);
      if (!period.equals(period(LocalDate.now()))) {
        String ext = StringUtil2.getExtension(logFile);
        f.renameTo(new File(logFile.substring(0, logFile.length() - ext.length()) + "-" + period + ext));
      }
    }
    return logFile;
  }

  /** Written at verbosity 2 (informational). */
  public void logInfo(String message) {
    if (verbosity >= 2) {
      log(message);
    }
  }

  /** Written at verbosity 1 (errors) and above. */
  public void logError(String message) {
    if (verbosity >= 1) {
      log(message);
    }
  }

  /** Opens and closes a driver connection with the database's connection string. */
  public void testConnection(String connection) throws Exception {
    connect(connection).close();
  }

  /** A driver connection with a database's connection string, as the protocol engines run queries on. */
  protected Connection connect(String connection) throws Exception {
    try {
      Class.forName(DRIVER_CLASS);
    } catch (ClassNotFoundException e) {
      throw Messages.createException("testConnection", "The JDBC driver {0} is not available.", new Object[]{DRIVER_CLASS});
    }
    return DriverManager.getConnection(URL_PREFIX + connection);
  }

  public void setPort(int port) {
    this.port = port;
  }

  public void setMaxConnections(int maxConnections) {
    this.maxConnections = maxConnections;
  }

  public void setSessionTimeout(int seconds) {
    this.sessionTimeout = seconds;
  }

  /**
   * Listens on the port in a non-daemon thread, which keeps the process running after main
   * returns: for MYSQL each connection is served by an EngineConnection (serve); TDS is served by
   * a TdsServer (startTds) once its licence check passes.
   */
  public void start() throws Exception {
    applyProtocol();
    if (RemotingDaemon.TDS_PROTOCOL.equals(protocol)) {
      TdsServer server = new TdsServer(this);
      // TDS needs a server licence; with none verified for this machine its check refuses the start
      server.checkLicense(licenseType(), ProductInfo.productName);
      startTds(server);
      return;
    }
    listener = new ServerSocket(port);
    final ServerSocket socket = listener;
    new Thread(new Runnable() {
      public void run() {
        while (!socket.isClosed()) {
          try {
            serve(socket.accept());
          } catch (IOException e) {
            if (!socket.isClosed()) {
              logError(Messages.format("Error: {0}", new Object[]{StringUtil2.getErrorMessage(e)}));
            }
          }
        }
      }
    }, serviceName + " " + protocol + " listener").start();
  }

  /**
   * Hands a client connection to the protocol engine in a thread of its own: a MySQL-protocol
   * session (EngineConnection) idle longer than the session timeout is closed; past the connection
   * limit the client is refused.
   */
  protected void serve(Socket client) throws IOException {
    EngineConnection session = new EngineConnection(this, client, ++sessionCount);
    synchronized (sessions) {
      if (sessions.size() >= maxConnections) {
        logError(Messages.format("Too many connections: {0} refused.", new Object[]{client.getInetAddress().getHostAddress()}));
        session.refuse(1040, "08004", "Too many connections");
        return;
      }
      sessions.add(session);
    }
    client.setSoTimeout(sessionTimeout * 1000);
    new Thread(session, serviceName + " session " + sessionCount).start();
  }

  void sessionEnded(EngineConnection session) {
    synchronized (sessions) {
      sessions.remove(session);
    }
  }

  /** The type of the driver's licence, or null when no licence verifies for this machine. */
  static String licenseType() {
    String[] info = new String[1];
    try {
      LicenseBase.checkMachineKey(0, null, new int[1], info, true, new int[1]);
      return info[0];
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Configures the TDS engine with the daemon's variables, users, databases, grants, port and
   * session timeout, relays its events to the log, and opens it.
   */
  void startTds(TdsServer server) throws Exception {
    server.setListener(new ServerListener() {
      public void onMessage(String source, int code, String message) {
        logInfo(message);
      }

      public void onWarning(String source, int code, String message) {
        logInfo(message);
      }

      public void onError(String source, int code, String message) {
        logError(message);
      }

      public void onProc(int kind, String source, int code, String message, String[] values, byte[] data) {
        logError(message);
      }

      public void onFlags(String source, int code, boolean[] flags) {
      }

      public void onBytes(String source, byte[] data) {
      }

      public void onData(String source, byte[] data) {
      }

      public void onTable(String source, byte[] data, String text1, String text2, String text3, boolean[] flags) {
      }
    });
    server.setOption("Verbosity", String.valueOf(verbosity));
    for (java.util.Map.Entry<String, Object> v : variables.entrySet()) {
      server.setOption(v.getKey(), String.valueOf(v.getValue()));
    }
    for (java.util.Map.Entry<String, String> u : users.entrySet()) {
      server.addConstraint(u.getKey(), u.getValue());
    }
    for (java.util.Map.Entry<String, String> d : databases.entrySet()) {
      server.addParameter(d.getKey(), d.getValue());
    }
    for (Parameter p : server.getParameterArray()) {
      if (grants.containsKey(p.name.toUpperCase())) {
        p.grants.addAll(grants.get(p.name.toUpperCase()));
      }
    }
    server.setOption("LocalPort", String.valueOf(port));
    server.setTimeout(sessionTimeout);
    server.open();
    tds = server;
  }

  public void stop() throws Exception {
    if (tds != null) {
      tds.shutdown();
      tds = null;
    }
    if (listener != null) {
      listener.close();
      listener = null;
    }
    synchronized (sessions) {
      for (EngineConnection session : sessions.toArray(new EngineConnection[0])) {
        session.close();
      }
    }
  }

  /**
   * Appends a time-stamped line to the log file (rotated first, see getLogFile), or prints it when
   * there is none.
   */
  private synchronized void log(String message) {
    String line = LocalDateTime.now().withNano(0) + " " + message;
    if (StringUtil2.isEmpty(logFile)) {
      System.out.println(line);
      return;
    }
    try {
      StringUtil2.appendToFile(line, getLogFile());
    } catch (CacheException e) {
      System.out.println(line);
    }
  }

  private String period(LocalDate date) {
    String pattern = rotation == LogRotation.Daily ? "yyyyMMdd" : rotation == LogRotation.Weekly ? "YYYY'W'ww" : "yyyyMM";
    return date.format(DateTimeFormatter.ofPattern(pattern));
  }
}
