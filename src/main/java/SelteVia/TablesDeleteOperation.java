package SelteVia;

/**
 * Deletes a table (DELETE projects/{p}/datasets/{d}/tables/{t}). TableId may name its project and
 * dataset as projectId:datasetId.tableId, overriding ProjectId and DatasetId. Returns Success.
 */
public class TablesDeleteOperation extends BigQueryResponseParser implements ActionInterface {

	@Override
	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		sb.append("<rsb:info                      desc='Deletes the specified table.' >");
		sb.append(namespaceDeclaration);
		sb.append(oauthTokenInputXml);
		sb.append("<input name='ProjectId'        desc='Project ID of the table.' required='true' />");
		sb.append("<input name='DatasetId'        desc='Dataset ID of the table.' required='true' />");
		sb.append("<input name='TableId'          desc='The table to delete, optionally as projectId:datasetId.tableId.' required='true' />");
		sb.append("<output name='Success'         desc='True when the table was deleted.' />");
		sb.append("</rsb:info>");
		return sb.toString();
	}

	@Override
	public void execute(OperationContext context) throws CacheException {
		request = context;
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
		HttpRequest http = new HttpRequest(request, getConnectionId(request));
		http.setUrl(bigQueryBaseUrl + StringUtil2.urlEncode(projectId) + "/datasets/" + StringUtil2.urlEncode(datasetId) + "/tables/" + StringUtil2.urlEncode(tableId));
		http.setAuthorization("Bearer " + StringUtil2.valueOrDefault(request.getInput("OAuthAccessToken"), ""));
		try {
			http.delete();
		} catch (Exception ex) {
			handleError(http.getResponse(), ex);
		} finally {
			http.close();
		}
		request.setOutput("Success", "true");
		request.commitRow();
	}
}
