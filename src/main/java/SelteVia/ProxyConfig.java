package SelteVia;

/** The proxy settings (ProxySettings) under the names the remote feed call sets them with. */
public class ProxyConfig extends ProxySettings {
  /** The proxy's SSL mode: 0 automatic, 1 always, 2 never, 3 tunnel. */
  private int ssl = 0;

  public void setServer(String server) {
    setHost(server);
  }

  public void setUser(String user) {
    setUsername(user);
  }

  public void setAuthScheme(int scheme) {
    setAuthMode(scheme);
  }

  public void setSsl(int ssl) {
    this.ssl = ssl;
  }
}
