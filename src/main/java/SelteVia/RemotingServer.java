package SelteVia;

/**
 * The daemon façade RemotingDaemon configures and starts: service and protocol, server variables,
 * users, databases and grants, SSL, logging, the connection test, port, limits, start and stop.
 */
public interface RemotingServer {
  String VERBOSITY = "Verbosity";
  String LOG_FILE = "LogFile";
  String LOG_ROTATION = "LogRotation";

  void setServiceName(String serviceName);

  String getServerName();

  void setProtocol(String protocol);

  void applyProtocol() throws Exception;

  /** A server variable; VERBOSITY (Integer), LOG_FILE (String) and LOG_ROTATION (LogRotation) set the log. */
  void setVariable(String name, Object value);

  void addUser(String user, String password);

  void addDatabase(String name, String connection);

  void grantAccess(String database, String user);

  void setSslCertificate(int storeType, String store, String password, String subject);

  String getLogFile();

  void logInfo(String message);

  void logError(String message);

  void testConnection(String connection) throws Exception;

  void setPort(int port);

  void setMaxConnections(int maxConnections);

  void setSessionTimeout(int seconds);

  void start() throws Exception;

  void stop() throws Exception;
}
