package SelteVia;

/**
 * Helpers of the BigQuery operations' requests: the connection's settings as inputs of an
 * operation, and query strings built from inputs.
 */
public class RequestUtil {
  /**
   * Gives the item every property of the context's connection (OAuthAccessToken, ProjectId,
   * DatasetId, TempTableDataset, PollingInterval, Timeout, Proxy*, Firewall*, SSLServerCert, ...)
   * that the item does not set itself.
   */
  public static void initialize(OperationContext context, Column item) throws CacheException {
    Object connection = context.getObject("connection");
    if (!(connection instanceof ConnectionPropertyStore))
      return;
    ConnectionPropertyStore properties = (ConnectionPropertyStore) connection;
    for (String key : properties.getPropertyKeys()) {
      if (StringUtil2.isNullOrEmpty(item.getAttribute(key)) && properties.getProperty(key) != null)
        item.setAttribute(key, properties.getProperty(key));
    }
  }

  /** "?name=value&..." of the inputs given that are set (values URL-encoded), or "" when none is. */
  public static String queryString(OperationContext request, String... names) {
    StringBuilder query = new StringBuilder();
    for (String name : names) {
      if (!StringUtil2.isNullOrEmpty(request.getInput(name)))
        query.append(query.length() == 0 ? "?" : "&").append(name).append('=').append(StringUtil2.urlEncode(request.getInput(name)));
    }
    return query.toString();
  }
}
