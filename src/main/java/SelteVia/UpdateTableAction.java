package SelteVia;

/**
 * Updates a BigQuery table's metadata with a PATCH request. execute reads the token, project,
 * dataset and destination table, where the table name may carry project or dataset prefixes. It
 * sends a JSON body with the optional fields that are set under a bearer token. The response goes
 * through JsonResultWriter, errors go to handleError, and the request is closed afterwards.
 */
public class UpdateTableAction extends BigQueryResponseParser
  implements ActionInterface
{
  @Override
  public String getInfo()
  {
    StringBuilder info = new StringBuilder();
    info.append("<rsb:info                      desc='Updates a table for the specified Project and Dataset.' >");
    info.append(namespaceDeclaration);
    info.append(oauthTokenInputXml);

    info.append(allDatasetsInputXml);
    info.append("<input name='ProjectId'         desc='Project ID of the datasets to be listed.' required='true' />");
    info.append("<input name='DatasetId'         desc='Dataset ID of the project to list tables of.' required='true' />");
    info.append("<input name='Description'       desc='' required='false' />");
    info.append("<input name='expirationTime'    desc='' required='false' />");
    info.append("<input name='friendlyName'      desc='' required='false' />");

 return "";
  }

  @Override
  public void execute(OperationContext context)
    throws CacheException
  {
    // The context is also kept in the inherited request field, from which the body-building steps
    // read their inputs.
    this.request = context;

    String accessToken = StringUtil2.valueOrDefault(context.getInput("OAuthAccessToken"), "");
    String projectId = StringUtil2.valueOrDefault(context.getInput("ProjectId"), "");
    String datasetId = StringUtil2.valueOrDefault(context.getInput("DatasetId"), "");
    String tableId = StringUtil2.valueOrDefault(context.getInput("DestinationTable"), "");

    // "project:table" overrides the project
    if (tableId.contains(":"))
    {
      // For "proj:ds.tbl" this sets the project to "proj" and leaves "ds.tbl", which the next step
      // splits into dataset "ds" and table "tbl".
      String[] parts = StringUtil2.split(tableId, ":");
      projectId = parts[0];
      tableId = parts[1];
    }

    // "dataset.table" overrides the dataset
    if (tableId.contains("."))
    {
      String[] parts = StringUtil2.split(tableId, ".");
      datasetId = parts[0];
      tableId = parts[1];
    }

    JsonBuilder body = new JsonBuilder().beginObject();

    // Only non-empty inputs are written, so an empty body object is sent when none is given.
    if (!StringUtil2.isNullOrEmpty(this.request.getInput("FriendlyName"))) {
      body.writeNamedString("friendlyName", this.request.getInput("FriendlyName"));
    }
    if (!StringUtil2.isNullOrEmpty(this.request.getInput("description"))) {
      body.writeNamedString("description", this.request.getInput("description"));
    }
    if (!StringUtil2.isNullOrEmpty(this.request.getInput("expirationTime"))) {
      // The expiration time goes through writeNamedValue rather than writeNamedString.
      body.writeNamedValue("expirationTime", this.request.getInput("expirationTime"), false);
    }

    body.endObject();
    HttpRequest httpRequest = new HttpRequest(context);

    // Continuing the example, the URL ends in "proj/datasets/ds/tables/tbl".
    httpRequest.setUrl(bigQueryBaseUrl + projectId + "/datasets/" + datasetId + "/tables/" + tableId);
    httpRequest.setAuthorization("Bearer " + accessToken);
    httpRequest.setContentType("application/json");
    httpRequest.setMethod("PATCH");

    String result = "";

    JsonResultWriter writer = new JsonResultWriter(context);
    try {
      httpRequest.send(body.toString());
      writer.write(httpRequest.getResponse(), null, "/", true);
    } catch (Exception exception) {
      // On any exception the response and the exception are passed to handleError.
      handleError(httpRequest.getResponse(), exception);
    } finally {
      // The finally block closes the request on both success and failure unless it is already
      // closed.
      if (!httpRequest.isClosed())
        httpRequest.close();
    }
  }
}
