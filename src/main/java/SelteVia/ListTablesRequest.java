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
		String response = RequestUtil.send(this, RequestUtil.tableUrl(request), false);
		Hashtable<String, String> top = new Hashtable<String, String>();
		top.put("/json/type", "Table_Type");
		new JsonResultWriter(request).writeResults(response, top, "/json/schema/fields", true);
	}
}
