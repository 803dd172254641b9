package SelteVia;

/** The REST operations' HTTP client (HttpRequest) under the name some operations use. */
public class HttpRequester extends HttpRequest {
  public HttpRequester(Object owner) {
    super(owner);
  }

  public HttpRequester(Object owner, String connectionId) {
    super(owner, connectionId);
  }
}
