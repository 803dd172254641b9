package SelteVia;

/** The connection values a ConnectionSettings2 binds to: host, port, user, password and database. */
public interface ConnectionTarget {
  void setHost(String host);

  void setPort(int port);

  void setUser(String user);

  void setPassword(String password);

  void setDatabase(String database);

  String getHost();

  int getPort();

  String getUser();

  String getPassword();

  String getDatabase();
}
