package SelteVia;

/** Options a session's user sets for its runs: proxy, credentials, time-out, locale. */
public class RequestOptions {
  public String proxyType, proxyPort, proxyUser, proxyHost, proxyPassword, proxyAuthScheme, proxySsl, proxyExceptions;
  public String password, domain, authScheme, user, locale, timeZone, userAgent;
  public Integer timeout;
}
