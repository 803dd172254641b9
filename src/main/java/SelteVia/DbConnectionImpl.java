package SelteVia;

/** The data connection of a script service, over its connection string. */
public class DbConnectionImpl implements DbConnection {
  private String connectionString;
  private RequestContextImpl log;

  public DbConnectionImpl(String connectionString, RequestContextImpl log) {
    this.connectionString = connectionString;
    this.log = log;
  }

  @Override
  public String getConnectionString() {
    return connectionString;
  }
}
