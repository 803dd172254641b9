/*
 * Builds a BigQuery job JSON body from the request inputs and posts it to the project's jobs
 * endpoint with a bearer token. The response is passed to ResponseHandler, and failures go to
 * handleError. getDescription lists the inputs that execute reads. The job id is stored in the
 * inherited jobId field. jsonEscape keeps quoted values from breaking the hand-built JSON.
 */
package SelteVia;

/**
 * Action that posts a BigQuery query job whose result is written to the destination table given, if any.
 */
public class InsertQueryJob extends BigQueryResponseParser
  implements ActionInterface
{
  @Override
  public String getDescription()
  {
    // Describes the action's inputs as an rsb:info block, beginning with inherited namespace and
    // shared input fragments.
    StringBuilder description = new StringBuilder();
    description.append("<rsb:info                      desc='Inserts a Query job for the specified Project.' >");
    description.append(namespaceDeclaration);
    description.append(oauthTokenInputXml);
    description.append(allDatasetsInputXml);
    description.append("<input name='ProjectId'        desc='Project ID of the datasets to be listed.' required='true' />");
    description.append("<input name='DatasetId'        desc='Dataset ID of the project to list tables of.' required='true' />");
    description.append("<input name='Query'            desc='The query to submit to Google BigQuery.' required='true'/>");
    description.append("<input name='DestinationTable' desc='The destination table for the query, in the format DestProjectId:DestDatasetId.DestTable'/>");
    description.append("<input name='WriteDisposition' desc='How to write data to the destination table, such as truncate existing results, appending existing results, or writing only when the table is empty.' values='WRITE_TRUNCATE,WRITE_APPEND,WRITE_EMPTY' default='WRITE_TRUNCATE'/>");
    description.append("<input name='DryRun'           desc='Whether or not this execution is a dry run.' default='false' />");
    description.append("</rsb:info>");
    return description.toString();
  }

  @Override
  public void execute(OperationContext request)
    throws CacheException
  {
    this.request = request;
    String urlProjectId = StringUtil2.valueOrDefault(this.request.getInput("ProjectId"), "");
    String accessToken = StringUtil2.valueOrDefault(this.request.getInput("OAuthAccessToken"), "");
    String projectId = StringUtil2.valueOrDefault(this.request.getInput("ProjectId"), "");
    String datasetId = StringUtil2.valueOrDefault(this.request.getInput("DatasetId"), "");
    String tableId = StringUtil2.valueOrDefault(this.request.getInput("DestinationTable"), "");
    // DestinationTable may carry its own project and dataset. For "p1:d1.t1", the ":" split sets
    // projectId to p1, and the "." split sets datasetId to d1 and tableId to t1. A bare "t1" keeps
    // the ProjectId and DatasetId inputs.
    if (tableId.contains(":")) {
      String[] parts = StringUtil2.split(tableId, ":");
      projectId = parts[0];
      tableId = parts[1];
    }
    if (tableId.contains(".")) {
      String[] parts = StringUtil2.split(tableId, ".");
      datasetId = parts[0];
      tableId = parts[1];
    }
    DateTimeValue now = DateTimeValue.now();
    // Without a JobId input, the id is built from a fixed prefix, the current date and time to
    // milliseconds, and the calling thread's id.
    String requestedJobId = StringUtil2.valueOrDefault(this.request.getInput("JobId"), "Vexa" + 
      now.format("yyyyMMdd") + "T" + now.format("HHmmssSSS") + "_" + 
      Thread.currentThread().getId());
    jobId = requestedJobId;
    // The dryrun input is read as a boolean defaulting to false and lowercased so it forms a JSON
    // literal.
    String dryRun = StringUtil2.booleanToString(StringUtil2.toBoolean(this.request.getInput("dryrun"), false));
    StringBuilder body = new StringBuilder();
    body.append("{\n");
    body.append("\"kind\": \"bigquery#job\",\n");
    body.append("\"jobReference\": {\n");
    body.append("  \"projectId\": \"" + jsonEscape(this.request.getInput("ProjectId")) + "\",\n");
    body.append("  \"jobId\": \"" + jsonEscape(jobId) + "\"\n");
    body.append("},\n");
    body.append("\"configuration\": {\n");
    body.append("  \"query\": {\n");
    body.append("    \"query\": \"" + jsonEscape(this.request.getInput("Query")) + "\",\n");
    // The destination table is written only when DestinationTable names one.
    if (tableId.length() > 0) {
      body.append("    \"destinationTable\": {\n");
      body.append("      \"projectId\": \"" + jsonEscape(projectId) + "\",\n");
      body.append("      \"datasetId\": \"" + jsonEscape(datasetId) + "\",\n");
      body.append("      \"tableId\": \"" + jsonEscape(tableId) + "\"\n");
      body.append("    },\n");
    }
    // The table is created if needed. WriteDisposition defaults to WRITE_TRUNCATE, and the default
    // dataset always comes from the DatasetId and ProjectId inputs, not from DestinationTable.
    body.append("    \"createDisposition\": \"CREATE_IF_NEEDED\",\n");
    body.append("    \"writeDisposition\": \"" + jsonEscape(StringUtil2.valueOrDefault(this.request.getInput("WriteDisposition"), "WRITE_TRUNCATE")) + "\",\n");
    body.append("    \"defaultDataset\": {\n");
    body.append("      \"datasetId\": \"" + jsonEscape(this.request.getInput("DatasetId")) + "\",\n");
    body.append("      \"projectId\": \"" + jsonEscape(this.request.getInput("ProjectId")) + "\"\n");
    body.append("    },\n");
    body.append("    \"priority\": \"INTERACTIVE\",\n");
    // allowLargeResults needs a destination table.
    body.append("    \"allowLargeResults\": " + (tableId.length() > 0) + "\n");
    body.append("  },\n");
    body.append("  \"dryRun\": " + dryRun.toLowerCase() + "\n");
    body.append("}\n");
    body.append("}");

    HttpRequest localHTTPRequest = new HttpRequest(this.request, getConnectionId(this.request));
    // The URL uses the ProjectId input even when DestinationTable names another project.
    localHTTPRequest.setUrl(bigQueryBaseUrl + urlProjectId + "/jobs");
    localHTTPRequest.setAuthorization("Bearer " + accessToken);
    localHTTPRequest.setContentType("application/json");
    String response = "";
    ResponseHandler responseHandler = new ResponseHandler(this.request);
    try
    {
      localHTTPRequest.post(body.toString());
      responseHandler.parse(localHTTPRequest.getResponseStream(), null, "/", true); } catch (Exception localException) {
      handleError(localHTTPRequest.getResponseBody(), localException); } finally {
      // The connection is closed whether the post succeeded or failed.
      if (!localHTTPRequest.isClosed())
        localHTTPRequest.close(); 
    }
  }

  // Escapes a value for use inside a JSON string literal; null stays null
  private static String jsonEscape(String value)
  {
    if (value == null)
      return null;
    StringBuilder escaped = new StringBuilder();
    for (char ch : value.toCharArray()) {
      switch (ch) {
        case '"': escaped.append("\\\""); break;
        case '\\': escaped.append("\\\\"); break;
        case '\n': escaped.append("\\n"); break;
        case '\r': escaped.append("\\r"); break;
        case '\t': escaped.append("\\t"); break;
        default:
          if (ch < 0x20)
            escaped.append(String.format("\\u%04x", (int) ch));
          else
            escaped.append(ch);
      }
    }
    return escaped.toString();
  }
}
