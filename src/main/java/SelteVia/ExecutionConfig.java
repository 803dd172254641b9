package SelteVia;

/** The proxy settings a session passes to its operations. */
public class ExecutionConfig {
  public String proxyType, proxyPort, proxyUser, proxyHost, proxyPassword, proxyAuthScheme, proxySsl, proxyExceptions;
}
