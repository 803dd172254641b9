package stubs.bigquery;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stubs.bigquery.BigQueryStore.ApiError;
import stubs.bigquery.BigQueryStore.Dataset;
import stubs.bigquery.BigQueryStore.Field;
import stubs.bigquery.BigQueryStore.Job;
import stubs.bigquery.BigQueryStore.Table;

/**
 * Stand-in for Google BigQuery REST v2 and Google's OAuth token endpoint, for tests and by-hand
 * runs only. It listens on loopback as the HTTPS proxy the driver is told to use
 * (ProxyAutoDetect=false;ProxyServer=localhost;ProxyPort=port): it answers CONNECT to the Google
 * hosts with 200, speaks TLS on the tunnel with its own self-signed certificate (the PEM file
 * {@link #certificate()}, for the driver's SSLServerCert) and serves HTTP/1.1 on it: the
 * /bigquery/v2/projects/... endpoints and the OAuth token endpoint, with Google's JSON shapes and
 * error body. Plain HTTP requests (no CONNECT) are served the same way.
 */
public final class BigQueryStandIn {
  /** An access token every stand-in knows. */
  public static final String TOKEN = "stand-in-token";
  private static final String PREFIX = "/bigquery/v2/projects";
  private static final Set<String> TOKEN_PATHS = Set.of("/o/oauth2/token", "/token", "/oauth2/v4/token", "/oauth2/v3/token");
  private static final char[] PASSWORD = "changeit".toCharArray();

  static int pageSize = 1000;
  static int maxResponseRows;
  private static volatile String lastRequest;
  private static ServerSocket server;
  private static SSLContext tls;
  private static BigQueryStore store;
  private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
  private static final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
  private static final Set<String> usedCodes = ConcurrentHashMap.newKeySet();

  private BigQueryStandIn() {
  }

  /** Starts on loopback (port 0: a free port) and returns the port; a running stand-in keeps running. */
  public static synchronized int start(int port) throws Exception {
    if (server != null)
      return server.getLocalPort();
    tls = tlsContext();
    store = new BigQueryStore();
    tokens.add(TOKEN);
    server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    ServerSocket listening = server;
    Thread accept = new Thread(() -> {
      while (!listening.isClosed()) {
        try {
          Socket socket = listening.accept();
          Thread worker = new Thread(() -> serve(socket), "bigquery-stand-in-connection");
          worker.setDaemon(true);
          worker.start();
        } catch (IOException e) {
          // closed by stop()
        }
      }
    }, "bigquery-stand-in");
    accept.setDaemon(true);
    accept.start();
    return server.getLocalPort();
  }

  /** Stops and forgets all data, tokens and settings. */
  public static synchronized void stop() throws Exception {
    if (server == null)
      return;
    server.close();
    server = null;
    synchronized (store) {
      store.close();
    }
    tokens.clear();
    refreshTokens.clear();
    usedCodes.clear();
    pageSize = 1000;
    maxResponseRows = 0;
  }

  /** The PEM file of the certificate the stand-in shows, for the driver's SSLServerCert setting. */
  public static Path certificate() {
    return Path.of(System.getProperty("bigquery.standin.dir", "target/bigquery-stand-in"), "server.pem").toAbsolutePath();
  }

  /** Rows (and tables, datasets, projects) per page when a call gives no maxResults; 1000 at start. */
  public static void setPageSize(int rows) {
    pageSize = rows;
  }

  /** Query results with more rows fail with Google's 403 "Response too large..." unless allowLargeResults; 0 (at start): no limit. */
  public static void setMaxResponseRows(int rows) {
    maxResponseRows = rows;
  }

  /** The method and target (path and query) of the last call answered, e.g. "GET /bigquery/v2/projects/p1/queries/j1?maxResults=1". */
  public static String lastRequest() {
    return lastRequest;
  }

  /** Another access token the stand-in accepts. */
  public static void addToken(String token) {
    tokens.add(token);
  }

  /** Another refresh token the token endpoint accepts. */
  public static void addRefreshToken(String token) {
    refreshTokens.add(token);
  }

  public static void createDataset(String project, String dataset) {
    synchronized (store) {
      store.createDataset(project, dataset);
    }
  }

  /**
   * Creates a table. The schema is a comma list of name:TYPE[:MODE], a RECORD with its fields in
   * parentheses, e.g. "id:INTEGER:REQUIRED, name:STRING, address:RECORD(street:STRING, city:STRING), tags:STRING:REPEATED".
   */
  public static void createTable(String project, String dataset, String table, String schema) {
    synchronized (store) {
      store.createTable(project, dataset, table, schema(schema, new int[1]));
    }
  }

  private static List<Field> schema(String text, int[] pos) {
    List<Field> fields = new ArrayList<>();
    while (pos[0] < text.length()) {
      String[] parts = (until(text, pos, ",()") + "::").split("\\s*:\\s*", -1);
      List<Field> sub = null;
      if (pos[0] < text.length() && text.charAt(pos[0]) == '(') {
        pos[0]++;
        sub = schema(text, pos);
        pos[0]++;
        parts[2] = until(text, pos, ",)").replaceFirst("^:\\s*", "");
      }
      fields.add(new Field(parts[0], parts[1].isEmpty() ? "STRING" : parts[1].toUpperCase(), parts[2].isEmpty() ? "NULLABLE" : parts[2].toUpperCase(), null, sub));
      if (pos[0] >= text.length() || text.charAt(pos[0]) == ')')
        break;
      pos[0]++;
    }
    return fields;
  }

  private static String until(String text, int[] pos, String stops) {
    int start = pos[0];
    while (pos[0] < text.length() && stops.indexOf(text.charAt(pos[0])) < 0)
      pos[0]++;
    return text.substring(start, pos[0]).trim();
  }

  /** Inserts rows given as a JSON array of objects, as insertAll's "json" members; any insert error is thrown. */
  public static void insertRows(String project, String dataset, String table, String rowsJson) {
    List<Object> rows = new ArrayList<>();
    for (Object row : (List<?>) Json.parse(rowsJson))
      rows.add(Json.object("json", row));
    synchronized (store) {
      List<Object> errors = store.insertAll(store.table(project, dataset, table), rows, false, false);
      if (!errors.isEmpty())
        throw new IllegalArgumentException(Json.write(errors));
    }
  }

  /**
   * Seeds data from JSON: {"project": {"dataset": {"table": {"schema": "id:INTEGER, ...", "rows": [{...}]}}}}.
   * Datasets and tables are created where missing.
   */
  public static void seed(String json) {
    for (Map.Entry<?, ?> p : ((Map<?, ?>) Json.parse(json)).entrySet()) {
      for (Map.Entry<?, ?> d : ((Map<?, ?>) p.getValue()).entrySet()) {
        String project = p.getKey().toString(), dataset = d.getKey().toString();
        synchronized (store) {
          if (!store.projects.containsKey(project) || !store.projects.get(project).containsKey(dataset))
            createDataset(project, dataset);
        }
        for (Map.Entry<?, ?> t : ((Map<?, ?>) d.getValue()).entrySet()) {
          synchronized (store) {
            if (store.findTable(project, dataset, t.getKey().toString()) == null)
              createTable(project, dataset, t.getKey().toString(), Json.text(t.getValue(), "schema"));
          }
          Object rows = Json.get(t.getValue(), "rows");
          if (rows != null)
            insertRows(project, dataset, t.getKey().toString(), Json.write(rows));
        }
      }
    }
  }

  /** By hand: BigQueryStandIn PORT [SEED.json]. */
  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("usage: BigQueryStandIn PORT [SEED.json]");
      System.exit(2);
    }
    int port = start(Integer.parseInt(args[0]));
    if (args.length > 1)
      seed(Files.readString(Path.of(args[1])));
    System.out.println("BigQuery stand-in on 127.0.0.1:" + port + " (proxy), certificate " + certificate() + ", token " + TOKEN);
    System.out.println("Driver settings: ProxyAutoDetect=false;ProxyServer=localhost;ProxyPort=" + port + ";SSLServerCert=" + certificate() + ";OAuthAccessToken=" + TOKEN);
    Thread.currentThread().join();
  }

  /** A self-signed certificate for the Google hosts, made once with the JDK's keytool and kept beside the PEM file. */
  private static SSLContext tlsContext() throws Exception {
    Path pem = certificate(), keystore = pem.resolveSibling("server.p12");
    Files.createDirectories(pem.getParent());
    if (!Files.exists(keystore)) {
      Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
          "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
          "-dname", "CN=www.googleapis.com",
          "-ext", "SAN=dns:www.googleapis.com,dns:bigquery.googleapis.com,dns:oauth2.googleapis.com,dns:accounts.google.com,dns:localhost,ip:127.0.0.1",
          "-keystore", keystore.toString(), "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit")
          .redirectErrorStream(true).start();
      String output = new String(keytool.getInputStream().readAllBytes());
      if (keytool.waitFor() != 0)
        throw new IOException("keytool failed: " + output);
    }
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(keystore)) {
      keys.load(in, PASSWORD);
    }
    byte[] der = keys.getCertificate("server").getEncoded();
    Files.writeString(pem, "-----BEGIN CERTIFICATE-----\n"
        + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der) + "\n-----END CERTIFICATE-----\n");
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, PASSWORD);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), null, null);
    return context;
  }

  private static void serve(Socket socket) {
    try (socket) {
      InputStream in = new BufferedInputStream(socket.getInputStream());
      OutputStream out = socket.getOutputStream();
      String line = readLine(in);
      if (line != null && line.startsWith("CONNECT ")) {
        String host = line.split(" ")[1].replaceFirst(":\\d+$", "");
        readHeaders(in);
        if (!host.endsWith(".googleapis.com") && !host.equals("accounts.google.com") && !host.equals("localhost")) {
          out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
          return;
        }
        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        byte[] early = in.readNBytes(in.available());
        try (Socket tunnel = tls.getSocketFactory().createSocket(socket, new ByteArrayInputStream(early), true)) {
          serveHttp(new BufferedInputStream(tunnel.getInputStream()), tunnel.getOutputStream(), null);
        }
      } else {
        serveHttp(in, out, line);
      }
    } catch (IOException e) {
      // connection ended
    }
  }

  private static void serveHttp(InputStream in, OutputStream out, String line) throws IOException {
    for (line = line != null ? line : readLine(in); line != null; line = readLine(in)) {
      if (line.isEmpty())
        continue;
      String[] request = line.split(" ");
      Map<String, String> headers = readHeaders(in);
      if ("100-continue".equalsIgnoreCase(headers.get("expect")))
        out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
      byte[] body;
      if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in))
          chunks.write(in.readNBytes(size));
        readHeaders(in);
        body = chunks.toByteArray();
      } else {
        body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0").trim()));
      }
      String target = request.length > 1 ? request[1].replaceFirst("^https?://[^/]*", "") : "/";
      String method = headers.getOrDefault("x-http-method-override", request[0]).toUpperCase();
      int[] status = new int[1];
      String json = handle(method, target, headers, new String(body, StandardCharsets.UTF_8), status);
      boolean close = "close".equalsIgnoreCase(headers.get("connection"));
      byte[] bytes = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
      String head = "HTTP/1.1 " + status[0] + " " + reason(status[0]) + "\r\n"
          + (json == null ? "" : "Content-Type: application/json; charset=UTF-8\r\n")
          + (status[0] == 401 ? "WWW-Authenticate: Bearer realm=\"https://accounts.google.com/\"\r\n" : "")
          + "Content-Length: " + bytes.length + "\r\n"
          + (close ? "Connection: close\r\n" : "") + "\r\n";
      out.write(head.getBytes(StandardCharsets.ISO_8859_1));
      out.write(bytes);
      out.flush();
      if (close)
        return;
    }
  }

  private static String reason(int status) {
    return switch (status) {
      case 200 -> "OK";
      case 204 -> "No Content";
      case 400 -> "Bad Request";
      case 401 -> "Unauthorized";
      case 403 -> "Forbidden";
      case 404 -> "Not Found";
      case 409 -> "Conflict";
      default -> "Error";
    };
  }

  private static String readLine(InputStream in) throws IOException {
    StringBuilder sb = new StringBuilder();
    for (int c; (c = in.read()) != '\n'; ) {
      if (c < 0)
        return sb.length() == 0 ? null : sb.toString();
      if (c != '\r')
        sb.append((char) c);
    }
    return sb.toString();
  }

  private static Map<String, String> readHeaders(InputStream in) throws IOException {
    Map<String, String> headers = new HashMap<>();
    for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
      int colon = line.indexOf(':');
      if (colon > 0)
        headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
    }
    return headers;
  }

  private static Map<String, String> form(String text) {
    Map<String, String> values = new HashMap<>();
    for (String pair : text.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0)
        values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return values;
  }

  /** Answers one request: returns the JSON body (null: none) and sets status[0]. */
  private static String handle(String method, String target, Map<String, String> headers, String body, int[] status) {
    String path = target.replaceFirst("\\?.*", "");
    lastRequest = method + " " + target;
    Map<String, String> query = form(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "");
    status[0] = 200;
    try {
      if (TOKEN_PATHS.contains(path) && method.equals("POST"))
        return token(form(body), headers, status);
      if (!path.equals(PREFIX) && !path.startsWith(PREFIX + "/"))
        throw BigQueryStore.notFound("URL " + path);
      String authorization = headers.getOrDefault("authorization", "");
      if (!authorization.startsWith("Bearer "))
        throw new ApiError(401, "required", "Login Required");
      if (!tokens.contains(authorization.substring(7).trim()))
        throw new ApiError(401, "authError", "Invalid Credentials");
      List<String> segments = new ArrayList<>();
      StringBuilder shape = new StringBuilder(method);
      String[] parts = path.substring(PREFIX.length()).split("/");
      for (int i = 1; i < parts.length; i++) {
        if (i % 2 == 1)
          segments.add(URLDecoder.decode(parts[i], StandardCharsets.UTF_8));
        shape.append(i == 1 ? " *" : i % 2 == 1 ? "/*" : "/" + parts[i]);
      }
      Object json = body.isBlank() ? null : Json.parse(body);
      synchronized (store) {
        Object answer = api(shape.toString(), segments, query, json);
        if (answer == null)
          status[0] = 204;
        return answer == null ? null : Json.write(answer);
      }
    } catch (ApiError e) {
      status[0] = e.code;
      Map<String, Object> error = Json.object("domain", "global", "reason", e.reason, "message", e.getMessage());
      if (e.code == 401)
        error.putAll(Json.object("locationType", "header", "location", "Authorization"));
      return Json.write(Json.object("error", Json.object("errors", List.of(error), "code", e.code, "message", e.getMessage())));
    } catch (IllegalArgumentException e) {
      status[0] = 400;
      return Json.write(Json.object("error", Json.object("errors", List.of(Json.object("domain", "global", "reason", "parseError", "message", e.getMessage())), "code", 400, "message", e.getMessage())));
    }
  }

  /** The token endpoint: grant_type authorization_code (any code, once) or refresh_token (a refresh token it issued or was given). */
  private static String token(Map<String, String> form, Map<String, String> headers, int[] status) {
    String grant = form.getOrDefault("grant_type", "");
    String refresh = null;
    String error = null, description = null;
    if (form.get("client_id") == null && !headers.getOrDefault("authorization", "").startsWith("Basic ")) {
      error = "invalid_request";
      description = "Could not determine client ID from request.";
    } else if (grant.equals("authorization_code")) {
      String code = form.getOrDefault("code", "");
      if (code.isEmpty() || !usedCodes.add(code)) {
        error = "invalid_grant";
        description = code.isEmpty() ? "Missing code." : "Code was already redeemed.";
      } else {
        refresh = "1/" + UUID.randomUUID().toString().replace("-", "");
        refreshTokens.add(refresh);
      }
    } else if (grant.equals("refresh_token")) {
      if (!refreshTokens.contains(form.getOrDefault("refresh_token", ""))) {
        error = "invalid_grant";
        description = "Token has been expired or revoked.";
      }
    } else {
      error = "unsupported_grant_type";
      description = "Invalid grant_type: " + grant;
    }
    if (error != null) {
      status[0] = 400;
      return Json.write(Json.object("error", error, "error_description", description));
    }
    String access = "ya29." + UUID.randomUUID().toString().replace("-", "");
    tokens.add(access);
    return Json.write(Json.object("access_token", access, "token_type", "Bearer", "expires_in", 3600, "refresh_token", refresh));
  }

  private static String etag() {
    return "\"" + UUID.randomUUID().toString().replace("-", "").substring(0, 22) + "\"";
  }

  private static long number(Object value, long otherwise) {
    try {
      if (value instanceof Number n)
        return n.longValue();
      return value == null || value.toString().isEmpty() ? otherwise : Long.parseLong(value.toString());
    } catch (NumberFormatException e) {
      throw BigQueryStore.invalid("Invalid value: " + value);
    }
  }

  /** Paging as Google does: pageToken (here: the next index) or startIndex, and maxResults. */
  private static <T> List<T> page(List<T> all, Map<String, Object> response, String tokenName, Object pageToken, Object startIndex, Object maxResults) {
    int from = (int) Math.min(all.size(), number(pageToken != null ? pageToken : startIndex, 0));
    int to = (int) Math.min(all.size(), from + number(maxResults, pageSize));
    if (to < all.size())
      response.put(tokenName, String.valueOf(to));
    return all.subList(from, to);
  }

  private static Object api(String shape, List<String> s, Map<String, String> query, Object json) {
    switch (shape) {
      case "GET": {
        Map<String, Object> response = Json.object("kind", "bigquery#projectList", "etag", etag());
        List<Object> projects = new ArrayList<>();
        for (String id : page(new ArrayList<>(store.projects.keySet()), response, "nextPageToken", query.get("pageToken"), null, query.get("maxResults")))
          projects.add(Json.object("kind", "bigquery#project", "id", id, "numericId", String.valueOf(id.hashCode() & 0x7fffffff), "projectReference", Json.object("projectId", id), "friendlyName", id));
        response.put("projects", projects);
        response.put("totalItems", store.projects.size());
        return response;
      }
      case "GET */datasets": {
        Map<String, Object> response = Json.object("kind", "bigquery#datasetList", "etag", etag());
        List<Object> datasets = new ArrayList<>();
        for (Dataset d : page(new ArrayList<>(store.project(s.get(0)).values()), response, "nextPageToken", query.get("pageToken"), null, query.get("maxResults")))
          datasets.add(Json.object("kind", "bigquery#dataset", "id", d.project + ":" + d.id, "datasetReference", Json.object("datasetId", d.id, "projectId", d.project), "friendlyName", d.friendlyName));
        response.put("datasets", datasets);
        return response;
      }
      case "POST */datasets": {
        String id = Json.text(json, "datasetReference", "datasetId");
        Dataset d = store.createDataset(s.get(0), id);
        d.description = Json.text(json, "description");
        d.friendlyName = Json.text(json, "friendlyName");
        d.defaultTableExpirationMs = Json.get(json, "defaultTableExpirationMs") == null ? null : number(Json.get(json, "defaultTableExpirationMs"), 0);
        return dataset(d);
      }
      case "GET */datasets/*":
        return dataset(store.dataset(s.get(0), s.get(1)));
      case "GET */datasets/*/tables": {
        Dataset d = store.dataset(s.get(0), s.get(1));
        Map<String, Object> response = Json.object("kind", "bigquery#tableList", "etag", etag());
        List<Object> tables = new ArrayList<>();
        for (Table t : page(new ArrayList<>(new TreeMap<>(d.tables).values()), response, "nextPageToken", query.get("pageToken"), null, query.get("maxResults")))
          if (store.findTable(t.project, t.dataset, t.id) != null)
            tables.add(Json.object("kind", "bigquery#table", "id", t.project + ":" + t.dataset + "." + t.id, "tableReference", reference(t), "friendlyName", t.friendlyName, "type", "TABLE", "creationTime", String.valueOf(t.creationTime), "expirationTime", t.expirationTime == null ? null : t.expirationTime.toString()));
        response.put("tables", tables);
        response.put("totalItems", d.tables.size());
        return response;
      }
      case "POST */datasets/*/tables": {
        Table t = store.createTable(s.get(0), s.get(1), Json.text(json, "tableReference", "tableId"), Field.listFromJson(Json.get(json, "schema", "fields")));
        return patch(t, json);
      }
      case "GET */datasets/*/tables/*":
        return table(store.table(s.get(0), s.get(1), s.get(2)));
      case "PATCH */datasets/*/tables/*":
      case "PUT */datasets/*/tables/*":
        return patch(store.table(s.get(0), s.get(1), s.get(2)), json);
      case "DELETE */datasets/*/tables/*":
        store.deleteTable(store.table(s.get(0), s.get(1), s.get(2)));
        return null;
      case "GET */datasets/*/tables/*/data": {
        Table t = store.table(s.get(0), s.get(1), s.get(2));
        long total = store.count(t);
        Map<String, Object> response = Json.object("kind", "bigquery#tableDataList", "etag", etag(), "totalRows", String.valueOf(total));
        long from = number(query.get("pageToken") != null ? query.get("pageToken") : query.get("startIndex"), 0);
        long max = number(query.get("maxResults"), pageSize);
        if (from + max < total)
          response.put("pageToken", String.valueOf(from + max));
        response.put("rows", raw(store.rows(t, from, max)));
        return response;
      }
      case "POST */datasets/*/tables/*/insertAll": {
        Table t = store.table(s.get(0), s.get(1), s.get(2));
        Object rows = Json.get(json, "rows");
        List<Object> errors = store.insertAll(t, rows instanceof List<?> list ? list : List.of(),
            Boolean.TRUE.equals(Json.get(json, "skipInvalidRows")), Boolean.TRUE.equals(Json.get(json, "ignoreUnknownValues")));
        return Json.object("kind", "bigquery#tableDataInsertAllResponse", "insertErrors", errors.isEmpty() ? null : errors);
      }
      case "POST */queries": {
        Map<String, Object> configuration = Json.object("query", json);
        Job job = store.query(s.get(0), null, configuration, Boolean.TRUE.equals(Json.get(json, "dryRun")));
        store.jobs.put(job.project + ":" + job.id, job);
        return results("bigquery#queryResponse", job, null, null, Json.get(json, "maxResults"));
      }
      case "GET */queries/*": {
        Job job = job(s.get(0), s.get(1));
        if (job.error != null)
          throw job.error;
        return results("bigquery#getQueryResultsResponse", job, query.get("pageToken"), query.get("startIndex"), query.get("maxResults"));
      }
      case "POST */jobs": {
        String id = Json.text(json, "jobReference", "jobId");
        Object configuration = Json.get(json, "configuration");
        if (Json.get(configuration, "query") == null)
          throw BigQueryStore.invalid("Only query jobs are served by the stand-in.");
        Job job;
        try {
          job = store.query(s.get(0), id, configuration, Boolean.TRUE.equals(Json.get(configuration, "dryRun")));
        } catch (ApiError e) {
          if (e.code == 409 && e.getMessage().startsWith("Already Exists: Job"))
            throw e;
          job = new Job(s.get(0), id != null ? id : "job_" + UUID.randomUUID().toString().replace("-", ""), configuration);
          job.error = e;
          job.endTime = System.currentTimeMillis();
        }
        if (!Boolean.TRUE.equals(Json.get(configuration, "dryRun")))
          store.jobs.put(job.project + ":" + job.id, job);
        return job(job);
      }
      case "GET */jobs/*":
        return job(job(s.get(0), s.get(1)));
      default:
        throw BigQueryStore.notFound("URL " + shape);
    }
  }

  private static List<Object> raw(List<String> rows) {
    List<Object> list = new ArrayList<>();
    for (String row : rows)
      list.add(new Json.Raw(row));
    return list;
  }

  private static Job job(String project, String id) {
    Job job = store.jobs.get(project + ":" + id);
    if (job == null)
      throw BigQueryStore.notFound("Job " + project + ":" + id);
    return job;
  }

  /** jobs.query and getQueryResults: schema, then jobReference, then pageToken, then rows. */
  private static Map<String, Object> results(String kind, Job job, Object pageToken, Object startIndex, Object maxResults) {
    List<Object> fields = new ArrayList<>();
    for (Field f : job.fields)
      fields.add(f.toJson());
    Map<String, Object> response = Json.object("kind", kind, "schema", Json.object("fields", fields),
        "jobReference", Json.object("projectId", job.project, "jobId", job.id), "totalRows", String.valueOf(job.rows.size()));
    List<String> rows = page(job.rows, response, "pageToken", pageToken, startIndex, maxResults);
    response.put("rows", raw(rows));
    response.put("totalBytesProcessed", "0");
    response.put("jobComplete", true);
    response.put("cacheHit", false);
    return response;
  }

  private static Map<String, Object> job(Job job) {
    Map<String, Object> status = Json.object("state", "DONE");
    if (job.error != null) {
      Map<String, Object> error = Json.object("reason", job.error.reason, "message", job.error.getMessage());
      status.put("errorResult", error);
      status.put("errors", List.of(error));
    }
    return Json.object("kind", "bigquery#job", "etag", etag(), "id", job.project + ":" + job.id,
        "jobReference", Json.object("projectId", job.project, "jobId", job.id), "configuration", job.configuration, "status", status,
        "statistics", Json.object("creationTime", String.valueOf(job.creationTime), "startTime", String.valueOf(job.creationTime),
            "endTime", String.valueOf(job.endTime), "totalBytesProcessed", "0"));
  }

  private static Map<String, Object> reference(Table t) {
    return Json.object("projectId", t.project, "datasetId", t.dataset, "tableId", t.id);
  }

  private static Map<String, Object> dataset(Dataset d) {
    return Json.object("kind", "bigquery#dataset", "etag", etag(), "id", d.project + ":" + d.id,
        "datasetReference", Json.object("datasetId", d.id, "projectId", d.project), "friendlyName", d.friendlyName, "description", d.description,
        "defaultTableExpirationMs", d.defaultTableExpirationMs == null ? null : d.defaultTableExpirationMs.toString(),
        "creationTime", String.valueOf(d.creationTime), "lastModifiedTime", String.valueOf(d.creationTime), "location", "US");
  }

  /** tables.patch: friendlyName, description and expirationTime; answers the table. */
  private static Map<String, Object> patch(Table t, Object json) {
    if (Json.get(json, "friendlyName") != null)
      t.friendlyName = Json.text(json, "friendlyName");
    if (Json.get(json, "description") != null)
      t.description = Json.text(json, "description");
    if (Json.get(json, "expirationTime") != null)
      t.expirationTime = number(Json.get(json, "expirationTime"), 0);
    t.lastModifiedTime = System.currentTimeMillis();
    return table(t);
  }

  private static Map<String, Object> table(Table t) {
    List<Object> fields = new ArrayList<>();
    for (Field f : t.fields)
      fields.add(f.toJson());
    return Json.object("kind", "bigquery#table", "etag", etag(), "id", t.project + ":" + t.dataset + "." + t.id,
        "tableReference", reference(t), "friendlyName", t.friendlyName, "description", t.description,
        "schema", Json.object("fields", fields), "numBytes", "0", "numRows", String.valueOf(store.count(t)),
        "creationTime", String.valueOf(t.creationTime), "expirationTime", t.expirationTime == null ? null : t.expirationTime.toString(),
        "lastModifiedTime", String.valueOf(t.lastModifiedTime), "type", "TABLE", "location", "US");
  }
}
