package SelteVia;

import java.util.Hashtable;

/**
 * Lists the datasets of a project (GET projects/{ProjectId}/datasets): one row per dataset, with
 * the list's kind, etag and next page token.
 */
public class DatasetsListOperation extends BigQueryResponseParser implements ActionInterface {

	@Override
	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		sb.append("<rsb:info                      desc='Lists all the Datasets for the specified Project.' >");
		sb.append(namespaceDeclaration);
		sb.append(oauthTokenInputXml);
		sb.append(maxResultsInputXml);
		sb.append(pageTokenInputXml);
		sb.append(allDatasetsInputXml);
		sb.append("<input name='ProjectId'        desc='Project ID of the datasets to be listed.' required='true' />");
		sb.append("</rsb:info>");
		return sb.toString();
	}

	@Override
	public void execute(OperationContext context) throws CacheException {
		request = context;
		String projectId = StringUtil2.valueOrDefault(request.getInput("ProjectId"), "");
		String query = RequestUtil.queryString(request, "pageToken", "maxResults", "all");
		String response = RequestUtil.send(this, bigQueryBaseUrl + StringUtil2.urlEncode(projectId) + "/datasets" + query, false);
		Hashtable<String, String> top = new Hashtable<String, String>();
		top.put("/json/kind", "List_Kind");
		top.put("/json/etag", "List_Etag");
		top.put("/json/nextPageToken", "List_NextPageToken");
		new JsonResultWriter(request).writeResults(response, top, "/json/datasets", true);
	}
}
