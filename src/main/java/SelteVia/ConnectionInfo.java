package SelteVia;

/** What a request log records of an HTTP request: method, remote address, URL, path and size. */
public interface ConnectionInfo {
  String getPath();

  String getMethod();

  String getRemoteIp();

  String getUrl();

  long getBytes();
}
