package SelteVia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The HTTP client of the REST operations (also named HttpRequester and RestClient): one request
 * at a time over java.net, sent through the connection's proxy (ProxyAutoDetect, ProxyServer,
 * ProxyPort, ProxyUser, ProxyPassword) or firewall (FirewallType TUNNEL/SOCKS4/SOCKS5,
 * FirewallServer, FirewallPort, FirewallUser, FirewallPassword), with its Timeout (seconds) and
 * accepting the server certificate SSLServerCert names (a PEM file, PEM text, or "*" for any).
 * The body of a successful response is handed to the handler as it arrives and kept as text; an
 * HTTP error status is thrown after the error body has been read.
 */
public class HttpRequest {
  protected Object owner;
  protected String connectionId;
  protected String url = "";
  protected String method = null;
  protected Map<String, String> headers = new LinkedHashMap<String, String>();
  protected String body = null;
  protected String response = "";
  protected int status = 0;
  protected int timeout = 60;
  protected ParserDataListener handler;
  protected ProxySettings proxy;
  /** FirewallType as a number (1 tunnel, 2 SOCKS4, 3 SOCKS5; 0 none), with its server and credentials. */
  protected int firewallType = 0;
  protected String firewallHost = "";
  protected int firewallPort = 0;
  protected String firewallUser = "";
  protected String firewallPassword = "";
  protected boolean proxyAutoDetect = false;
  protected String sslServerCert = "";
  protected boolean closed = false;
  protected boolean finished = false;
  private HttpURLConnection connection;

  public HttpRequest(Object owner) {
    this(owner, (String) null);
  }

  /** Takes the connection settings from the owner (an operation's context) when it has them. */
  public HttpRequest(Object owner, String connectionId) {
    this.owner = owner;
    this.connectionId = connectionId;
    applySettings();
  }

  /** A connection setting: the owner's input of that name when the owner is an operation's context. */
  protected String setting(String name) {
    return owner instanceof OperationContext ? ((OperationContext) owner).getInput(name) : null;
  }

  private void applySettings() {
    timeout = StringUtil2.toInt(setting("Timeout"), 60);
    sslServerCert = StringUtil2.nullToDefault(setting("SSLServerCert"), "");
    proxyAutoDetect = StringUtil2.toBoolean(setting("ProxyAutoDetect"), false);
    if (!proxyAutoDetect && !StringUtil2.isNullOrEmpty(setting("ProxyServer"))) {
      proxy = new ProxySettings();
      proxy.setHost(setting("ProxyServer"));
      proxy.setPort(StringUtil2.toInt(setting("ProxyPort"), 80));
      proxy.setUsername(setting("ProxyUser"));
      proxy.setPassword(setting("ProxyPassword"));
    }
    String type = StringUtil2.nullToDefault(setting("FirewallType"), "NONE").toUpperCase();
    firewallType = type.equals("TUNNEL") ? 1 : type.equals("SOCKS4") ? 2 : type.equals("SOCKS5") ? 3 : 0;
    firewallHost = StringUtil2.nullToDefault(setting("FirewallServer"), "");
    firewallPort = StringUtil2.toInt(setting("FirewallPort"), firewallType == 1 ? 80 : 1080);
    firewallUser = StringUtil2.nullToDefault(setting("FirewallUser"), "");
    firewallPassword = StringUtil2.nullToDefault(setting("FirewallPassword"), "");
    if (firewallHost.length() == 0)
      firewallType = 0;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public void setAuthorization(String authorization) {
    setHeader("Authorization", authorization);
  }

  public void setHeader(String name, String value) {
    headers.put(name, value);
  }

  public void setContentType(String contentType) {
    setHeader("Content-Type", contentType);
  }

  public void setTimeout(int seconds) {
    this.timeout = seconds;
  }

  public void setProxy(ProxySettings proxy) {
    this.proxy = proxy;
  }

  public void setSslServerCert(String sslServerCert) {
    this.sslServerCert = sslServerCert;
  }

  /** The handler receives the body of a successful response as segment 1. */
  public void setHandler(ParserDataListener handler) {
    this.handler = handler;
  }

  public void setListener(ParserDataListener handler) {
    setHandler(handler);
  }

  public void setBody(String body) {
    this.body = body;
  }

  public void writeBody(String body) {
    setBody(body);
  }

  /** Sends the request: POST when a body was given, GET otherwise, unless a method was set. */
  public String send() throws CacheException {
    return execute(method != null ? method : body != null ? "POST" : "GET");
  }

  public String send(String body) throws CacheException {
    setBody(body);
    return send();
  }

  public String post() throws CacheException {
    return execute("POST");
  }

  public String post(String body) throws CacheException {
    setBody(body);
    return post();
  }

  public String get() throws CacheException {
    return execute("GET");
  }

  public String execute() throws CacheException {
    return send();
  }

  public String delete() throws CacheException {
    return execute("DELETE");
  }

  public String getResponse() {
    return response;
  }

  public String getResponseBody() {
    return response;
  }

  public String getResponseStream() {
    return response;
  }

  public int getStatusCode() {
    return status;
  }

  /** Sends one request and reads the whole response. PATCH goes as POST with X-HTTP-Method-Override. */
  protected String execute(String verb) throws CacheException {
    response = "";
    status = 0;
    closed = false;
    finished = false;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection(proxyFor(url));
      if (connection instanceof HttpsURLConnection && !StringUtil2.isNullOrEmpty(sslServerCert))
        ((HttpsURLConnection) connection).setSSLSocketFactory(trusting(sslServerCert).getSocketFactory());
      if (proxy != null && !StringUtil2.isNullOrEmpty(proxy.getUsername()))
        connection.setAuthenticator(credentials(proxy.getUsername(), proxy.getPassword()));
      else if (firewallType != 0 && firewallUser.length() > 0)
        connection.setAuthenticator(credentials(firewallUser, firewallPassword));
      connection.setConnectTimeout(timeout * 1000);
      connection.setReadTimeout(timeout * 1000);
      if (verb.equalsIgnoreCase("PATCH")) {
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
      } else {
        connection.setRequestMethod(verb.toUpperCase());
      }
      for (Map.Entry<String, String> header : headers.entrySet())
        connection.setRequestProperty(header.getKey(), header.getValue());
      if (body != null && !verb.equalsIgnoreCase("GET")) {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(bytes.length);
        try (OutputStream out = connection.getOutputStream()) {
          out.write(bytes);
        }
      }
      status = connection.getResponseCode();
      InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
      ByteArrayOutputStream all = new ByteArrayOutputStream();
      if (in != null) {
        try (InputStream stream = in) {
          byte[] buffer = new byte[8192];
          for (int n; (n = stream.read(buffer)) > 0; ) {
            all.write(buffer, 0, n);
            if (handler != null && status < 400)
              handler.onSegment(1, connection.getContentLengthLong(), n, java.util.Arrays.copyOf(buffer, n));
          }
        }
      }
      response = new String(all.toByteArray(), StandardCharsets.UTF_8);
      finished = true;
    } catch (Exception e) {
      close();
      throw new CacheException("HttpRequest", StringUtil2.getMessage(e), e);
    }
    if (status >= 400)
      throw new CacheException("HttpRequest", status + " " + StringUtil2.nullToDefault(connectionMessage(), ""));
    return response;
  }

  private String connectionMessage() {
    try {
      return connection.getResponseMessage();
    } catch (Exception e) {
      return null;
    }
  }

  /** The proxy of a request: the firewall when one is set, then the proxy server, then the system's proxy when auto-detected. */
  private Proxy proxyFor(String target) throws Exception {
    if (firewallType != 0)
      return new Proxy(firewallType == 1 ? Proxy.Type.HTTP : Proxy.Type.SOCKS, new InetSocketAddress(firewallHost, firewallPort));
    if (proxy != null)
      return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getHost(), proxy.getPort()));
    if (proxyAutoDetect) {
      List<Proxy> found = ProxySelector.getDefault().select(new URI(target));
      if (!found.isEmpty())
        return found.get(0);
    }
    return Proxy.NO_PROXY;
  }

  private static Authenticator credentials(final String user, final String password) {
    return new Authenticator() {
      @Override
      protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, StringUtil2.nullToDefault(password, "").toCharArray());
      }
    };
  }

  /** A TLS context that accepts the certificates of SSLServerCert: PEM text or a PEM/DER file; "*" accepts any. */
  private static SSLContext trusting(String sslServerCert) throws Exception {
    TrustManager[] managers;
    if (sslServerCert.equals("*")) {
      managers = new TrustManager[] {new X509TrustManager() {
        public void checkClientTrusted(X509Certificate[] chain, String type) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String type) {
        }

        public X509Certificate[] getAcceptedIssuers() {
          return new X509Certificate[0];
        }
      }};
    } else {
      byte[] bytes = sslServerCert.contains("-----BEGIN") ? sslServerCert.getBytes(StandardCharsets.US_ASCII) : Files.readAllBytes(Paths.get(sslServerCert));
      KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
      store.load(null, null);
      int index = 0;
      for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(bytes)))
        store.setCertificateEntry("cert" + index++, certificate);
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      factory.init(store);
      managers = factory.getTrustManagers();
    }
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(null, managers, null);
    return context;
  }

  public boolean isClosed() {
    return closed;
  }

  /** Ends the request; a keep-alive connection stays in the JDK's pool for the next request. */
  public void close() {
    closed = true;
  }

  public boolean isFinished() {
    return finished;
  }

  public void abort() {
    if (connection != null)
      connection.disconnect();
    close();
  }

  public boolean isKeepAlive() {
    return connectionId != null;
  }

  public void disconnect() {
    close();
  }

  public boolean isDisposed() {
    return isClosed();
  }

  public void dispose() {
    close();
  }
}
