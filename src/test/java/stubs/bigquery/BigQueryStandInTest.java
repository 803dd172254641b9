package stubs.bigquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The BigQuery stand-in reached as the driver reaches it: through its CONNECT proxy, trusting its certificate. */
class BigQueryStandInTest {
  static final String API = "https://www.googleapis.com/bigquery/v2/projects/p1";
  static HttpClient client;

  @BeforeAll
  static void start() throws Exception {
    int port = BigQueryStandIn.start(0);
    BigQueryStandIn.seed("{'p1': {'d1': {'people': {'schema': 'id:INTEGER:REQUIRED, name:STRING, born:TIMESTAMP, address:RECORD(city:STRING)',"
        + " 'rows': [{'id': 1, 'name': 'Ann', 'born': '2016-01-02 03:04:05', 'address': {'city': 'Oslo'}}, {'id': 2, 'name': 'Bob'}, {'id': 3, 'name': 'Cy'}]}}}}");
    KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
    trust.load(null, null);
    try (InputStream in = Files.newInputStream(BigQueryStandIn.certificate())) {
      trust.setCertificateEntry("stand-in", CertificateFactory.getInstance("X.509").generateCertificate(in));
    }
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(trust);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(null, tmf.getTrustManagers(), null);
    client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).sslContext(tls)
        .proxy(ProxySelector.of(new InetSocketAddress("localhost", port))).build();
  }

  @AfterAll
  static void stop() throws Exception {
    BigQueryStandIn.stop();
  }

  static String call(String method, String url, String body, String token, int status) throws Exception {
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Authorization", "Bearer " + token)
        .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
    HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    assertEquals(status, response.statusCode(), response.body());
    return response.body();
  }

  @Test
  void queryPagesInsertAllAndErrors() throws Exception {
    String first = call("POST", API + "/queries", "{\"query\": \"SELECT [id], name, born, address FROM [people] ORDER BY id\", \"maxResults\": 2,"
        + " \"defaultDataset\": {\"datasetId\": \"d1\", \"projectId\": \"p1\"}}", BigQueryStandIn.TOKEN, 200);
    assertTrue(first.matches("\\{\"kind\":\"bigquery#queryResponse\",\"schema\":\\{\"fields\":\\[\\{\"name\":\"id\",\"type\":\"INTEGER\",\"mode\":\"REQUIRED\"},"
        + "\\{\"name\":\"name\",\"type\":\"STRING\",\"mode\":\"NULLABLE\"},\\{\"name\":\"born\",\"type\":\"TIMESTAMP\",\"mode\":\"NULLABLE\"},"
        + "\\{\"name\":\"address\",\"type\":\"RECORD\",\"mode\":\"NULLABLE\",\"fields\":\\[\\{\"name\":\"city\",\"type\":\"STRING\",\"mode\":\"NULLABLE\"}]}]},"
        + "\"jobReference\":\\{\"projectId\":\"p1\",\"jobId\":\"(job_\\w+)\"},\"totalRows\":\"3\",\"pageToken\":\"2\","
        + "\"rows\":\\[\\{\"f\":\\[\\{\"v\":\"1\"},\\{\"v\":\"Ann\"},\\{\"v\":\"1.451703845E9\"},\\{\"v\":\\{\"f\":\\[\\{\"v\":\"Oslo\"}]}}]},"
        + "\\{\"f\":\\[\\{\"v\":\"2\"},\\{\"v\":\"Bob\"},\\{\"v\":null},\\{\"v\":null}]}],.*\"jobComplete\":true.*"), first);
    String jobId = first.replaceFirst(".*\"jobId\":\"(job_\\w+)\".*", "$1");
    String next = call("GET", API + "/queries/" + jobId + "?pageToken=2", null, BigQueryStandIn.TOKEN, 200);
    assertTrue(next.contains("\"rows\":[{\"f\":[{\"v\":\"3\"},{\"v\":\"Cy\"},{\"v\":null},{\"v\":null}]}]") && !next.contains("pageToken"), next);

    assertEquals("{\"kind\":\"bigquery#tableDataInsertAllResponse\",\"insertErrors\":["
        + "{\"index\":0,\"errors\":[{\"reason\":\"stopped\",\"location\":\"\",\"debugInfo\":\"\",\"message\":\"\"}]},"
        + "{\"index\":1,\"errors\":[{\"reason\":\"invalid\",\"location\":\"id\",\"debugInfo\":\"\",\"message\":\"Cannot convert value to integer (bad value):x\"}]}]}",
        call("POST", API + "/datasets/d1/tables/people/insertAll", "{\"rows\": [{\"json\": {\"id\": \"4\"}}, {\"json\": {\"id\": \"x\"}}]}", BigQueryStandIn.TOKEN, 200));
    call("POST", API + "/datasets/d1/tables/people/insertAll", "{\"rows\": [{\"json\": {\"id\": \"4\", \"name\": \"Di\"}}]}", BigQueryStandIn.TOKEN, 200);
    assertTrue(call("GET", API + "/datasets/d1/tables/people/data?startIndex=3", null, BigQueryStandIn.TOKEN, 200)
        .endsWith("\"totalRows\":\"4\",\"rows\":[{\"f\":[{\"v\":\"4\"},{\"v\":\"Di\"},{\"v\":null},{\"v\":null}]}]}"));

    assertEquals("{\"error\":{\"errors\":[{\"domain\":\"global\",\"reason\":\"notFound\",\"message\":\"Not found: Table p1:d1.nope\"}],\"code\":404,\"message\":\"Not found: Table p1:d1.nope\"}}",
        call("GET", API + "/datasets/d1/tables/nope", null, BigQueryStandIn.TOKEN, 404));
    assertTrue(call("GET", API + "/datasets", null, "wrong", 401).contains("\"code\":401,\"message\":\"Invalid Credentials\""));
  }

  @Test
  void oauthTokenAndQueryJobIntoTable() throws Exception {
    HttpResponse<String> token = client.send(HttpRequest.newBuilder(URI.create("https://accounts.google.com/o/oauth2/token"))
        .header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString("grant_type=authorization_code&code=c1&client_id=i&client_secret=s&redirect_uri=urn%3Aietf%3Awg%3Aoauth%3A2.0%3Aoob")).build(),
        HttpResponse.BodyHandlers.ofString());
    assertTrue(token.body().matches("\\{\"access_token\":\"ya29\\.\\w+\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"refresh_token\":\"1/\\w+\"}"), token.body());
    String access = token.body().replaceFirst(".*\"access_token\":\"([^\"]+)\".*", "$1");

    String job = call("POST", API + "/jobs", "{\"jobReference\": {\"projectId\": \"p1\", \"jobId\": \"j1\"}, \"configuration\": {\"query\": {\"query\": \"SELECT name FROM [d1.people] WHERE id IN (2, 3)\","
        + " \"destinationTable\": {\"projectId\": \"p1\", \"datasetId\": \"d1\", \"tableId\": \"tmp\"}, \"writeDisposition\": \"null\", \"allowLargeResults\": true}}}", access, 200);
    assertTrue(job.matches(".*\"status\":\\{\"state\":\"DONE\"},\"statistics\":\\{\"creationTime\":\"\\d+\".*"), job);
    assertTrue(call("GET", API + "/jobs/j1", null, access, 200).contains("\"jobReference\":{\"projectId\":\"p1\",\"jobId\":\"j1\"}"));
    assertTrue(call("GET", API + "/datasets/d1/tables/tmp/data", null, access, 200).contains("\"totalRows\":\"2\",\"rows\":[{\"f\":[{\"v\":\"Bob\"}]},{\"f\":[{\"v\":\"Cy\"}]}]"));
  }
}
