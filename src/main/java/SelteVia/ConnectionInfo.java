package SelteVia;

/** What a request log records of an HTTP request: method, remote address, URL, path and size. */
public interface ConnectionInfo {
  String getPath();

  String getMethod();

  String getRemoteIp();

  String getUrl();

  long getBytes();

  /** The names the request log reads. */
  default long getByteCount() {
    return getBytes();
  }

  default String getPathInfo() {
    return getPath();
  }

  default String getTable() {
    return null;
  }

  default String getHeader(String name) {
    return null;
  }
}
