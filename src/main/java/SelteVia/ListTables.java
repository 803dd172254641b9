package SelteVia;

import java.util.Hashtable;

/**
*The ListTables action lists all the tables for a dataset.
*/
public class ListTables extends BigQueryResponseParser implements ActionInterface  {

	/**
	 * Returns the XML description of the action's inputs and outputs.
	 * 
	 * @return The action description.
	 */
	@Override
	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		sb.append("<rsb:info") //$NON-NLS-1$
		.append("                      desc='Lists all the tables for the specified Dataset.' >"); //$NON-NLS-1$
		sb.append(namespaceDeclaration);
		sb.append(oauthTokenInputXml);
		sb.append(maxResultsInputXml);
		sb.append(pageTokenInputXml);
		sb.append(  "<input "); //$NON-NLS-1$
		sb.append(  "name='ProjectId'        "); //$NON-NLS-1$
		sb.append(  "desc='Project ID of the Google Big Query project.' "); //$NON-NLS-1$
		sb.append(  "required='true' />"); //$NON-NLS-1$
		sb.append(  "<input "); //$NON-NLS-1$
		sb.append(  "name='DatasetId'        "); //$NON-NLS-1$
		sb.append(  "desc='Dataset ID of the project to list tables of.' "); //$NON-NLS-1$
		sb.append(  "required='true' />"); //$NON-NLS-1$
		sb.append(  "<Output name='List_Kind'                  desc='The type of list.' />"); //$NON-NLS-1$
		sb.append(  "<Output name='List_Etag'                  desc='A hash of the page results' />"); //$NON-NLS-1$
		sb.append(  "<Output name='List_NextPageToken'         desc='A token to request the next page of results' />"); //$NON-NLS-1$
		sb.append(  "<Output name='Kind'                       desc='The resource type.' />"); //$NON-NLS-1$
		sb.append(  "<Output name='Id'                         desc='The fully-qualified, unique, opaque ID of the dataset.' />"); //$NON-NLS-1$
		sb.append(  "<Output name='tableReference_projectId'   desc='The ID of the project that contains the table.' />"); //$NON-NLS-1$
		sb.append(  "<Output name='tableReference_datasetId'   desc='The ID of the dataset that contains the table.' />"); //$NON-NLS-1$
		sb.append(  "<Output name='tableReference_tableId'     desc='The table ID.' />"); //$NON-NLS-1$
		sb.append(  "<Output name='FriendlyName'               desc='A descriptive name for this table, if one exists.' />"); //$NON-NLS-1$
		sb.append(  "<Output name='List_TotalItems'            desc='The total number of tables in the dataset.' />"); //$NON-NLS-1$
		sb.append("</rsb:info>"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Perform the action.
	 * 
	 * @param httpContext
	 * @throws CacheException
	 */
	@Override
	public void execute(OperationContext httpContext) throws CacheException {
		// Cache the API call context:
		request = httpContext;
		HttpRequester httpClient;
		String projectId = ""; //$NON-NLS-1$
		String datasetId = ""; //$NON-NLS-1$
		String urlParams = "/datasets/";  //$NON-NLS-1$
		String more = "/tables"; //$NON-NLS-1$
		String pageToken = ""; //$NON-NLS-1$
		String accessToken = ""; //$NON-NLS-1$
		// Grab the values from inputs:
		projectId = StringUtil2.valueOrDefault(request.getInput("ProjectId"), ""); //$NON-NLS-1$
		datasetId = StringUtil2.valueOrDefault(request.getInput("DatasetId"), ""); //$NON-NLS-1$
		urlParams+=datasetId;
		urlParams+=more;
		pageToken = StringUtil2.valueOrDefault(request.getInput("pageToken"), ""); //$NON-NLS-1$
		// Get the OAuth access token, empty if none was given:
		accessToken = StringUtil2.valueOrDefault(request.getInput("OAuthAccessToken"), ""); //$NON-NLS-1$
		// Create a new HTTP client to perform the API request:
		httpClient = new HttpRequester(request, getConnectionId(request));
		// Request URL:
		urlParams = !StringUtil2.isNullOrEmpty(pageToken) ? (urlParams + "?pageToken=" + StringUtil2.urlEncode(pageToken)) : urlParams; //$NON-NLS-1$
		httpClient.setUrl(bigQueryBaseUrl + projectId + urlParams);
		// Set the authorization header:
		httpClient.setAuthorization("Bearer " + accessToken); //$NON-NLS-1$
		// Run the request:
		try {
			// Run the request and store the response stream:
			httpClient.get();
		} catch (Exception ex) {
			// Report the request error to the caller:
			handleError(httpClient.getResponse(), ex);
		} finally {
			// Make sure we close the HTTP client:
			if (!httpClient.isClosed()) {
				httpClient.close();
			}
		}
		// Parse the response:
		// Create the response parser:
		JsonResultWriter xml = new JsonResultWriter(request);
		// Add top-level elements to the results:
		Hashtable<String, String> jsonPathsAndDescendantNames = new Hashtable<String, String>();
		jsonPathsAndDescendantNames.put("/json/kind", "List_Kind"); //$NON-NLS-1$ //$NON-NLS-2$
		jsonPathsAndDescendantNames.put("/json/etag", "List_Etag"); //$NON-NLS-1$ //$NON-NLS-2$
		jsonPathsAndDescendantNames.put("/json/nextPageToken", "List_NextPageToken"); //$NON-NLS-1$ //$NON-NLS-2$
		jsonPathsAndDescendantNames.put("/json/totalItems", "List_TotalItems"); //$NON-NLS-1$ //$NON-NLS-2$
		xml.writeResults(httpClient.getResponse(), jsonPathsAndDescendantNames, "/json/tables", true); //$NON-NLS-1$
	}
}
