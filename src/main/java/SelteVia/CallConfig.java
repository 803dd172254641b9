package SelteVia;

/** The connection settings an rsb:call passes to its operation (user, proxy, headers ...). */
public class CallConfig {
  public String operation, user, password, authToken, httpMethod, headers, proxyHost, proxyUser, proxyPassword;
  public int authScheme, proxyPort, proxyAuthScheme, proxySslType;
}
