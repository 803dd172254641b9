package SelteVia;

/** The REST operations' HTTP client (HttpRequest) under the name some operations use. */
public class RestClient extends HttpRequest {
  public RestClient(Object owner, String connectionId) {
    super(owner, connectionId);
  }
}
