package SelteVia;

/** The HTTP request of a web host that runs scripts. */
public interface ServerRequest extends ConnectionInfo {
  String getRequestUrl();

  String getHeader(String name);

  String getParameter(String name);

  String getQueryString();

  String getPathPrefix();

  String[] getHeaderNames();
}
