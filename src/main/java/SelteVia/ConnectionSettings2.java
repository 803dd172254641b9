/*
 * Holds host, user, database, password and port, either locally or through a bound
 * ConnectionTarget. Before bind, setters and getters use only the local fields. bind pushes the
 * locally held values into the target. After that, each setter writes to the target and then to
 * the local field, and each getter reads from the target. clone is the shallow Object.clone, so a
 * copy shares the same delegate.
 */
package SelteVia;

public class ConnectionSettings2 implements Cloneable
{
  private ConnectionTarget delegate = null;

  private String host = "";
  private String user = "";
  private String database = "";
  private String password = "";
  private int port = 0;

  /**
   * Values are copied in the order database, user, port, host, password; if one target setter
   * throws, the later ones are not applied.
   */
  public void bind(ConnectionTarget target)
  {
    this.delegate = target;
    this.delegate.setDatabase(this.database);
    this.delegate.setUser(this.user);
    this.delegate.setPort(this.port);
    this.delegate.setHost(this.host);
    this.delegate.setPassword(this.password);
  }

  public ConnectionTarget getDelegate()
  {
    return this.delegate;
  }

  public void setHost(String host)
    throws Pop3Exception
  {
    // The target is updated first, so if it throws Pop3Exception the local field keeps its old
    // value.
    if (this.delegate != null) {
      this.delegate.setHost(host);
    }
    this.host = host;
  }

  public void setUser(String user)
    throws Pop3Exception
  {
    if (this.delegate != null) {
      this.delegate.setUser(user);
    }
    this.user = user;
  }

  public void setDatabase(String database)
    throws Pop3Exception
  {
    if (this.delegate != null) {
      this.delegate.setDatabase(database);
    }
    this.database = database;
  }

  public void setPassword(String password)
    throws Pop3Exception
  {
    if (this.delegate != null) {
      this.delegate.setPassword(password);
    }
    this.password = password;
  }

  public void setPort(int port)
    throws Pop3Exception
  {
    if (this.delegate != null) {
      this.delegate.setPort(port);
    }
    this.port = port;
  }

  public String getHost()
  {
    // Once bound, the target's value is returned even if it differs from the local copy.
    return this.delegate == null ? this.host : this.delegate.getHost();
  }

  public String getUser()
  {
    return this.delegate == null ? this.user : this.delegate.getUser();
  }

  public String getDatabase()
  {
    return this.delegate == null ? this.database : this.delegate.getDatabase();
  }

  public String getPassword()
  {
    return this.delegate == null ? this.password : this.delegate.getPassword();
  }

  public int getPort()
  {
    return this.delegate == null ? this.port : this.delegate.getPort();
  }

  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
