package SelteVia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The scripts' web start: runs the script a request's path names in the served directory (the web
 * application's root), e.g. "/api.rsc/Customers" runs api.rsc with the path info "Customers" (the
 * OData path) and "/people.rsb?@html" runs people.rsb as an HTML page. During the run the request
 * and response are the thread's web host context (ServerHolder); the output goes to the response
 * when the run ends, with an error status when it failed.
 */
public class RsbServlet extends HttpServlet {
  protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
    Host host = new Host(request, response, getServletContext().getRealPath("/"));
    if (host.script == null) {
      response.sendError(404);
      return;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    RsbSession session = null;
    ServerHolder.setCurrent(host);
    try {
      session = new DefaultRsbSession();
      host.headers = session.context.getRenderContext().getSlot("_httpheaders");
      session.bindRequest(request);
      session.setOutputStream(out);
      session.executeTemplate(host.script);
    } catch (SqlException e) {
      // A failed run answers an error status (500 unless it set one), with its error when it wrote none.
      if (response.getStatus() < 400)
        response.setStatus(500);
      if (out.size() == 0 && !response.isCommitted())
        response.sendError(response.getStatus(), e.getMessage());
    } finally {
      ServerHolder.setCurrent(null);
    }
    if (host.ended || response.isCommitted())
      return;
    String[] cookies = host.cookiesOut.getNames();
    for (int i = 0; i < cookies.length; i++)
      response.addCookie(new Cookie(cookies[i], host.cookiesOut.getValue(cookies[i])));
    host.setHeaders();
    out.writeTo(response.getOutputStream());
  }

  /** The web host context of one request: the request and response as the script engine reads them. */
  static class Host implements PathResolver, ServerRequest, SettingsHolder.HostResponse {
    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final String root;
    /** The script the path names (relative to the root), or null; the rest of the path is its path info. */
    String script, pathInfo = "";
    ItemSlot cookiesIn = new ItemSlot("_cookies"), cookiesOut = new ItemSlot("_cookies"), headers = new ItemSlot("_httpheaders");
    boolean ended;

    Host(HttpServletRequest request, HttpServletResponse response, String root) {
      this.request = request;
      this.response = response;
      this.root = root;
      String path = StringUtil2.nullToEmpty(request.getPathInfo()), name = "";
      String[] segments = path.split("/");
      for (int i = 1; script == null && i < segments.length; i++) {
        name += (i > 1 ? "/" : "") + segments[i];
        if (isScript(name) && new File(root, name).isFile()) {
          script = name;
          pathInfo = path.length() > name.length() + 2 ? path.substring(name.length() + 2) : "";
        }
      }
      Cookie[] cookies = request.getCookies();
      for (int i = 0; cookies != null && i < cookies.length; i++)
        cookiesIn.set(cookies[i].getName(), cookies[i].getValue());
    }

    /** Whether a path names a script (.rsb, .rsc, .rsd or .rst) outside the application's private folders. */
    private static boolean isScript(String name) {
      String lower = name.toLowerCase(Locale.ROOT), first = lower.split("/")[0];
      return (lower.endsWith(".rsb") || lower.endsWith(".rsc") || lower.endsWith(".rsd") || lower.endsWith(".rst"))
          && !first.equals("web-inf") && !first.equals("meta-inf");
    }

    public ConnectionInfo getConnection() {
      return this;
    }

    public ServerRequest getRequest() {
      return this;
    }

    public HostResponse getResponse() {
      return this;
    }

    public String getUser() {
      return request.getRemoteUser();
    }

    public String getUserName() {
      return request.getRemoteUser();
    }

    public boolean isAuthenticated() {
      return request.getUserPrincipal() != null;
    }

    public boolean isUserInRole(String role) {
      return request.isUserInRole(role);
    }

    public String getRootPath() {
      return root;
    }

    public String resolve(String path) {
      return path.startsWith("~") ? new File(root, path.substring(1)).getPath() : path;
    }

    public ItemSlot getReader() {
      return cookiesIn;
    }

    public ItemSlot getWriter() {
      return cookiesOut;
    }

    public String getPath() {
      return request.getRequestURI();
    }

    /** The path after the script's name, e.g. "Customers(2)" of "/api.rsc/Customers(2)". */
    public String getPathInfo() {
      return pathInfo;
    }

    public String getMethod() {
      return request.getMethod();
    }

    public String getRemoteIp() {
      return request.getRemoteAddr();
    }

    public String getUrl() {
      return request.getRequestURL() + (request.getQueryString() == null ? "" : "?" + request.getQueryString());
    }

    public String getRequestUrl() {
      return getUrl();
    }

    public long getBytes() {
      return Math.max(0, request.getContentLengthLong());
    }

    public String getHeader(String name) {
      return request.getHeader(name);
    }

    public String[] getHeaderNames() {
      return (String[])Collections.list(request.getHeaderNames()).toArray(new String[0]);
    }

    public String getParameter(String name) {
      return request.getParameter(name);
    }

    public String getQueryString() {
      return StringUtil2.nullToEmpty(request.getQueryString());
    }

    public String getPathPrefix() {
      return request.getContextPath() + request.getServletPath();
    }

    /** The headers the run set in "_httpheaders" (Content-Type, OData-Version, WWW-Authenticate ...) go with its answer. */
    void setHeaders() {
      for (Object name : headers.getAttributeNames())
        response.setHeader((String)name, headers.getValue((String)name));
    }

    public void sendError(int status, String message) throws SqlException {
      try {
        if (!response.isCommitted()) {
          setHeaders();
          response.sendError(status, message);
        }
      } catch (IOException e) {
        throw new SqlException("rsb:http", e.getMessage(), e);
      }
    }

    public void end() {
      ended = true;
    }

    public int getStatus() {
      return response.getStatus();
    }

    public void setStatus(int status) {
      response.setStatus(status);
    }
  }
}
