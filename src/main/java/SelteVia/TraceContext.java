package SelteVia;

/**
 * The network settings of remote calls (RenderContext.networkSettings): connection type ("http" or
 * null for a proxy, else a firewall type), server, port, credentials, proxy auth scheme, SSL mode,
 * and autoDetect. Null leaves a setting unset.
 */
public class TraceContext {
  public String connectionType;
  public String autoDetect;
  public String server;
  public String port;
  public String user;
  public String password;
  public String authScheme;
  public String sslMode;
}
