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
		RequestUtil.send(this, RequestUtil.tableUrl(request), true);
		request.setOutput("Success", "true");
		request.commitRow();
	}
}
