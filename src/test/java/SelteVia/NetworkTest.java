package SelteVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Remote feed calls through a proxy or firewall, cookies kept by the web host, logged streams. */
class NetworkTest {
  static HttpServer server;
  static int port;

  /**
   * A loopback server that is also an HTTP proxy: requests name the unresolvable host
   * feed.example, so only a proxied request reaches it. /feed answers gzip'd form text echoing the
   * host, the method, the body and the user; /error answers a feed error; wrong credentials get 401.
   */
  @BeforeAll
  static void start() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      String user = auth.startsWith("Basic ") ? new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8) : "";
      String text = exchange.getRequestURI().getPath().equals("/error") ? "errorcode=42&errormessage=no+such+feed"
          : "host=" + exchange.getRequestURI().getHost() + "&method=" + exchange.getRequestMethod() + "&user=" + user
              + "&body=" + URLEncoder.encode(body, "UTF-8");
      ByteArrayOutputStream zipped = new ByteArrayOutputStream();
      try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
        gzip.write(text.getBytes(StandardCharsets.UTF_8));
      }
      exchange.getResponseHeaders().add("Content-Encoding", "gzip");
      int status = user.equals("") || user.equals("u:p") ? 200 : 401;
      exchange.sendResponseHeaders(status, zipped.size());
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(zipped.toByteArray());
      }
    });
    server.start();
    port = server.getAddress().getPort();
  }

  @AfterAll
  static void stop() {
    server.stop(0);
  }

  /** Calls a feed as rsb:call does and returns the values of its response. */
  static ItemSlot call(RenderContext ctx, String url) throws Exception {
    ItemSlot output = new ItemSlot();
    ctx.pushOutputItem(output);
    RsbUtils.loadOperation(ctx, "", url).handleFlag(ctx, false);
    return output;
  }

  static RenderContext context(String connectionType) {
    RenderContext ctx = new RenderContext();
    ctx.networkSettings.connectionType = connectionType;
    ctx.networkSettings.server = "127.0.0.1";
    ctx.networkSettings.port = String.valueOf(port);
    return ctx;
  }

  @Test
  void remoteFeedPostsTheInputThroughTheProxyWithItsCredentials() throws Exception {
    RenderContext ctx = context(null);
    ctx.getInput().setAttribute("q", "a b");
    FeedConfig config = new FeedConfig();
    config.method = "POST";
    config.user = "u";
    config.password = "p";
    config.authScheme = 0;
    ctx.feedConfigs.put("http://feed.example/feed", config);
    ItemSlot result = call(ctx, "http://feed.example/feed?x=1");
    assertEquals("feed.example", result.getValue("host"));
    assertEquals("POST", result.getValue("method"));
    assertEquals("u:p", result.getValue("user"));
    assertEquals("q=a+b", result.getValue("body"));
  }

  @Test
  void aProxyGivenByHostAndPortCarriesTheRequest() throws Exception {
    HttpRequest request = new HttpRequest(null);
    request.setProxy(new ProxySettings("127.0.0.1", port));
    request.setUrl("http://feed.example/feed");
    request.get();
    assertEquals(200, request.getStatusCode());
  }

  @Test
  void firewallTunnelAndSocksCarryTheFeedRequest() throws Exception {
    RenderContext ctx = context("tunnel");
    ctx.networkSettings.user = "fw";
    ctx.networkSettings.password = "secret";
    ItemSlot result = call(ctx, "http://feed.example/feed");
    assertEquals("feed.example", result.getValue("host"));
    assertEquals("GET", result.getValue("method"));
    AtomicInteger relayed = new AtomicInteger();
    try (ServerSocket socks = socks5(relayed)) {
      RenderContext viaSocks = context("socks5");
      viaSocks.networkSettings.port = String.valueOf(socks.getLocalPort());
      assertEquals("GET", call(viaSocks, "http://127.0.0.1:" + port + "/feed").getValue("method"));
      assertEquals(1, relayed.get());
    }
    FirewallSettings firewall = new FirewallSettings();
    firewall.setUser("fw");
    firewall.setPassword("secret");
    assertEquals(Base64.getEncoder().encodeToString("fw:secret".getBytes(StandardCharsets.US_ASCII)), firewall.getAuthorization());
  }

  /** A loopback SOCKS5 proxy without authentication that relays IPv4 connections. */
  static ServerSocket socks5(AtomicInteger relayed) throws Exception {
    ServerSocket listener = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
    new Thread(() -> {
      try (Socket client = listener.accept()) {
        DataInputStream in = new DataInputStream(client.getInputStream());
        OutputStream out = client.getOutputStream();
        in.readFully(new byte[in.readUnsignedShort() & 0xff]);
        out.write(new byte[] {5, 0});
        byte[] request = new byte[10];
        in.readFully(request);
        try (Socket target = new Socket(java.net.InetAddress.getByAddress(java.util.Arrays.copyOfRange(request, 4, 8)), ((request[8] & 0xff) << 8) | (request[9] & 0xff))) {
          relayed.incrementAndGet();
          out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
          Thread up = new Thread(() -> pipe(in, target));
          up.start();
          target.getInputStream().transferTo(out);
        }
      } catch (Exception e) {
      }
    }).start();
    return listener;
  }

  static void pipe(InputStream in, Socket target) {
    try {
      in.transferTo(target.getOutputStream());
    } catch (Exception e) {
    }
  }

  @Test
  void feedFaultsAreRaisedAsScriptErrors() {
    SqlException remote = assertThrows(SqlException.class, () -> call(context(null), "http://feed.example/error"));
    assertEquals("42", remote.getCode());
    assertEquals("no such feed", remote.getMessage());
    RenderContext ctx = context(null);
    FeedConfig config = new FeedConfig();
    config.user = "u";
    config.password = "wrong";
    config.authScheme = 0;
    ctx.feedConfigs.put("", config);
    SqlException refused = assertThrows(SqlException.class, () -> call(ctx, "http://feed.example/feed"));
    assertEquals("rsb:remote_feed_call", refused.getCode());
    assertTrue(refused.getMessage().contains("401"), refused.getMessage());
    RenderContext noProxy = context("socks5");
    noProxy.networkSettings.port = "1";
    SqlException unreachable = assertThrows(SqlException.class, () -> call(noProxy, "http://feed.example/feed"));
    assertTrue(unreachable.getMessage().startsWith("Failed to get the feed 'http://feed.example/feed'"), unreachable.getMessage());
  }

  @Test
  void cookiesKeptByTheHostBetweenRequests() {
    ItemSlot jar = new ItemSlot();
    ServerHolder.setCurrent((PathResolver) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {PathResolver.class}, (proxy, method, args) -> method.getReturnType() == ItemSlot.class ? jar : null));
    try {
      new CookieStorage(new RenderContext()).setAttribute("Session:id", "s1");
      new CookieStorage(new RenderContext()).setCookie("theme", "dark");
      CookieStorage next = new CookieStorage(new RenderContext());
      assertEquals("s1", next.getValue("Session:id"));
      assertEquals("s1", jar.getValue("session___id"));
      assertEquals("", next.getValue("missing"));
      assertEquals("[session:id, theme]", next.getCookieNames(null, false).toString());
      assertEquals("[theme]", ((CookieStorage) next.withDomain("t*", false)).getAttributeNames().toString());
    } finally {
      ServerHolder.setCurrent(null);
    }
  }

  @Test
  void loggingStreamCopiesWhatIsReadWhileTheLoggerIsActive() throws Exception {
    StringBuilder log = new StringBuilder();
    boolean[] active = {true};
    TrafficLogger logger = new TrafficLogger() {
      public boolean isActive() {
        return active[0];
      }

      public void log(String label, byte[] bytes, int offset, int length) {
        log.append(label).append('|').append(new String(bytes, offset, length, StandardCharsets.UTF_8));
      }
    };
    LoggingInputStream in = new LoggingInputStream(new ByteArrayInputStream("abcd".getBytes()), logger, "in", "connected");
    assertEquals('a', in.read());
    assertEquals(2, in.read(new byte[2], 0, 2));
    active[0] = false;
    assertEquals('d', in.read());
    assertEquals(-1, in.read());
    assertEquals("in|connected\r\n\r\nin|ain|bc", log.toString());
  }
}
