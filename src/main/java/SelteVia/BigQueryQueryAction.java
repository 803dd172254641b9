/*
 * Sends a query to BigQuery's queries endpoint for one project and parses the response through the
 * inherited parser. getDescription returns the XML that declares the accepted inputs. execute
 * reads those inputs from the operation context, builds a JSON request body and an optional
 * pageToken query string, and calls initParser. It then posts the body through an HttpRequest
 * whose handler is this object. An error the handler records in the error field during send is
 * rethrown into the catch block, which passes the response and exception to handleError.
 */
package SelteVia;

import java.util.ArrayList;

// List Query Results action class
public class BigQueryQueryAction extends BigQueryResponseParser implements ActionInterface
{

	public BigQueryQueryAction()
	{
	}

	@Override
	public String getDescription()
	{
		StringBuilder xml = new StringBuilder();
		xml.append("<rsb:info                      desc='Lists all the Datasets for the specified Project.' >");
		xml.append(namespaceDeclaration);
		xml.append(oauthTokenInputXml);
		xml.append(maxResultsInputXml);
		xml.append(pageTokenInputXml);
		xml.append(allDatasetsInputXml);
		xml.append("<input name='ProjectId'        desc='Project ID of the datasets to be listed.' required='true' />");
		xml.append("<input name='DatasetId'        desc='Dataset ID of the project to list tables of.' required='true' />");
		xml.append("<input name='Timeout'          desc='The timeout to wait for the query to complete in seconds.' default='10' />");
		xml.append("<input name='Query'            desc='The query to submit to Google BigQuery.' required='true'/>");
		xml.append("</rsb:info>");
		return xml.toString();
	}

	@Override
	public void execute(OperationContext operationContext) throws CacheException
	{
		// Kept on the instance because the rest of execute, and the inherited members it calls,
		// read parameters through request.
		this.request = operationContext;

		String projectId = StringUtil2.nullToDefault(request.getParameter("ProjectId"), "");
		String uri = "/queries";
		String authToken = StringUtil2.nullToDefault(request.getParameter("OAuthAccessToken"), "");

	    // the http request body
		StringBuilder contentBody = new StringBuilder();
		contentBody.append("{\n");
	    contentBody.append("  \"kind\": \"bigquery#queryRequest\",\n");
	    contentBody.append("  \"query\": " + StringUtil2.quote(StringUtil2.nullToDefault(request.getParameter("Query"), "")) + ",\n");
		if (!StringUtil2.isNullOrEmpty(request.getParameter("MaxResults")))
	    {
			String maxResults = request.getParameter("MaxResults");
			// Values made only of digits with an optional leading minus go in as a JSON number,
			// and anything else is quoted as a string: "50" becomes 50, but "abc" becomes "abc".
			contentBody.append("  \"maxResults\": " + (maxResults.matches("-?[0-9]+") ? maxResults : StringUtil2.quote(maxResults)) + ",\n");
	    }
	    contentBody.append("  \"defaultDataset\": {\n");
	    contentBody.append("    \"datasetId\": " + StringUtil2.quote(StringUtil2.nullToDefault(request.getParameter("DatasetId"), "")) + ",\n");
	    contentBody.append("    \"projectId\": " + StringUtil2.quote(projectId) + "\n");
	    contentBody.append("  },\n");
	    // Converts Timeout from seconds to milliseconds, with 10 as the default. For example,
	    // Timeout=30 gives 30000, and no Timeout gives 10000.
	    contentBody.append("  \"timeoutMs\": " + ((StringUtil2.parseIntOrDefault(request.getParameter("Timeout"), 10) * 1000) + "\n"));
	    contentBody.append("}");

		ArrayList<String>arguments = new ArrayList<String>();
		String queryString = "";
		if (!StringUtil2.isNullOrEmpty(request.getParameter("pageToken")))
	    {	arguments.add("pageToken=" + StringUtil2.urlEncode(request.getParameter("pageToken")));
	    }
		// Only pageToken can be added, so the query string is either empty or
		// "?pageToken=<encoded>". The '&' join only matters if more arguments are added.
		if (arguments.size() > 0) {
			queryString += "?";      
			for (int i=0;i < arguments.size();i ++) {
				if (i > 0) {
					queryString += "&";
				}
				queryString += arguments.get(i);
			}        

		}

		initParser(this);
		// Cleared after initParser(this), so that requests for later pages do not repeat the column
		// metadata.
		if (!StringUtil2.isNullOrEmpty(request.getParameter("pageToken")))
		{
			// Do not emit columns on next page.
			emitColumns = false;
		}

		HttpRequest httpRequest = new HttpRequest(request, getConnectionId(request));
		// The final URL is the base URL, then the project ID, then "/queries", then the optional
		// query string.
		httpRequest.setUrl(bigQueryBaseUrl + projectId + uri + queryString);
		httpRequest.setAuthorization("Bearer " + authToken);
		httpRequest.setContentType("application/json");
		httpRequest.setHandler(this);

		try
		{
			httpRequest.writeBody(contentBody.toString());
			httpRequest.send();

			// The handler can record a failure without throwing. Rethrowing it here sends it
			// through the same handleError path as transport exceptions.
			if (this.error != null)
			{
				throw error;
			}
		}
		catch (Exception ex)
		{
			handleError(httpRequest.getResponse(), ex);
		}
		finally
		{
			// Runs on every exit path, including when writeBody or handleError throws, so an
			// unfinished request is always aborted.
			if (!httpRequest.isFinished())
				httpRequest.abort();
		}
	}

}
