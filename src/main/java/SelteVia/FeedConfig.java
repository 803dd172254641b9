package SelteVia;

/**
 * The request settings of a remote feed (RenderContext.feedConfigs, keyed by URL without its query
 * string; "" for all feeds): credentials, method, extra header lines, timeout and proxy. -1 leaves
 * a number unset.
 */
public class FeedConfig {
  public String authorization;
  public String proxyAuthorization;
  public String user;
  public String password;
  public int authScheme = -1;
  public String method;
  public String headers;
  public int timeout = -1;
  public String proxyServer;
  public int proxyPort = 80;
  public int proxyAuthScheme = -1;
  public String proxyUser;
  public String proxyPassword;
  public int proxySsl = 0;
}
