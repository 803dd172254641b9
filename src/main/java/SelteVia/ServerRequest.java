package SelteVia;

/** The HTTP request of a web host that runs scripts. */
public interface ServerRequest {
  String getPath();

  String getMethod();

  String getRequestUrl();

  String getHeader(String name);

  String getParameter(String name);

  String getQueryString();

  String getPathPrefix();

  String[] getHeaderNames();
}
