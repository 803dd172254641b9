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

  /** The URL of the table the ProjectId, DatasetId and TableId inputs name (TableId may be projectId:datasetId.tableId). */
  static String tableUrl(OperationContext request) {
    String projectId = StringUtil2.valueOrDefault(request.getInput("ProjectId"), "");
    String datasetId = StringUtil2.valueOrDefault(request.getInput("DatasetId"), "");
    String tableId = StringUtil2.valueOrDefault(request.getInput("TableId"), "");
    if (tableId.contains(":")) {
      projectId = tableId.substring(0, tableId.indexOf(':'));
      tableId = tableId.substring(tableId.indexOf(':') + 1);
    }
    if (tableId.contains(".")) {
      datasetId = tableId.substring(0, tableId.indexOf('.'));
      tableId = tableId.substring(tableId.indexOf('.') + 1);
    }
    return BigQueryResponseParser.bigQueryBaseUrl + StringUtil2.urlEncode(projectId) + "/datasets/" + StringUtil2.urlEncode(datasetId) + "/tables/" + StringUtil2.urlEncode(tableId);
  }

  /**
   * Sends a GET (a DELETE when delete is set) with the operation's OAuth token and gives the
   * response body; an API error is raised by the operation's handleError with Google's message.
   */
  static String send(BigQueryResponseParser operation, String url, boolean delete) throws CacheException {
    OperationContext request = operation.request;
    HttpRequest http = new HttpRequest(request, BigQueryResponseParser.getConnectionId(request));
    http.setUrl(url);
    http.setAuthorization("Bearer " + StringUtil2.valueOrDefault(request.getInput("OAuthAccessToken"), ""));
    try {
      if (delete)
        http.delete();
      else
        http.get();
    } catch (Exception ex) {
      operation.handleError(http.getResponse(), ex);
    } finally {
      http.close();
    }
    return http.getResponse();
  }
}
