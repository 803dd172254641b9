package SelteVia;

import java.util.Hashtable;

/**
 * Lists the projects the token may use (GET projects): one row per project, with the list's
 * kind, etag, next page token and total.
 */
public class ProjectsListOperation extends BigQueryResponseParser implements ActionInterface {

	@Override
	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		sb.append("<rsb:info                      desc='Lists all the Projects for the authorized user.' >");
		sb.append(namespaceDeclaration);
		sb.append(oauthTokenInputXml);
		sb.append(maxResultsInputXml);
		sb.append(pageTokenInputXml);
		sb.append("</rsb:info>");
		return sb.toString();
	}

	@Override
	public void execute(OperationContext context) throws CacheException {
		request = context;
		String response = RequestUtil.send(this, bigQueryBaseUrl.substring(0, bigQueryBaseUrl.length() - 1) + RequestUtil.queryString(request, "pageToken", "maxResults"), false);
		Hashtable<String, String> top = new Hashtable<String, String>();
		top.put("/json/kind", "List_Kind");
		top.put("/json/etag", "List_Etag");
		top.put("/json/nextPageToken", "List_NextPageToken");
		top.put("/json/totalItems", "List_TotalItems");
		new JsonResultWriter(request).writeResults(response, top, "/json/projects", true);
	}
}
