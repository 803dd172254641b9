package SelteVia;

import java.util.Hashtable;

/**
 * Gets one table (GET projects/{p}/datasets/{d}/tables/{TableId}) and returns one row per
 * top-level schema field: name, type, mode, description, the flattened sub-fields (fields_type,
 * fields_1_type, ...) and the table's type as Table_Type.
 */
public class ListTablesRequest extends BigQueryResponseParser implements ActionInterface {

	@Override
	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		sb.append("<rsb:info                      desc='Lists the schema fields of the specified table.' >");
		sb.append(namespaceDeclaration);
		sb.append(oauthTokenInputXml);
		sb.append("<input name='ProjectId'        desc='Project ID of the table.' required='true' />");
		sb.append("<input name='DatasetId'        desc='Dataset ID of the table.' required='true' />");
		sb.append("<input name='TableId'          desc='The table, optionally as projectId:datasetId.tableId.' required='true' />");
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
			http.get();
		} catch (Exception ex) {
			handleError(http.getResponse(), ex);
		} finally {
			http.close();
		}
		Hashtable<String, String> top = new Hashtable<String, String>();
		top.put("/json/type", "Table_Type");
		new JsonResultWriter(request).writeResults(http.getResponse(), top, "/json/schema/fields", true);
	}
}
