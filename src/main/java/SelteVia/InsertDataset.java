package SelteVia;

import java.util.Hashtable;

/**
*The InsertDataset action creates a Google BigQuery Dataset for the specified Project.
*/
public class InsertDataset extends BigQueryResponseParser implements ActionInterface  {

	/**
	 * Returns the XML description of the action's inputs and outputs.
	 *
	 * @return The action description.
	 */
	@Override
	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		sb.append("<rsb:info") //$NON-NLS-1$
			.append("                      desc='Inserts a Dataset for the specified Project.' >"); //$NON-NLS-1$
		sb.append(namespaceDeclaration);
		sb.append(oauthTokenInputXml);
		sb.append(allDatasetsInputXml);
		sb.append(  "<input ") //$NON-NLS-1$
		.append(    "name='ProjectId'                   ") //$NON-NLS-1$
		.append(    "desc='Project ID of the datasets to be listed.' ") //$NON-NLS-1$
		.append(    "required='true' />"); //$NON-NLS-1$
		sb.append(  "<input ") //$NON-NLS-1$
		.append(    "name='DatasetId'                   ") //$NON-NLS-1$
		.append(    "desc='Dataset ID of the project to list tables of.' ") //$NON-NLS-1$
		.append(    "required='true' />"); //$NON-NLS-1$
		sb.append(  "<input ") //$NON-NLS-1$
		.append(    "name='TempTableExpirationTime'     ") //$NON-NLS-1$
		.append(    "desc='How long until tables will expire.' ") //$NON-NLS-1$
		.append(    "required='true' />"); //$NON-NLS-1$
		sb.append(  "<Output name='List_Kind'                  desc='The type of list.' />"); //$NON-NLS-1$
		sb.append(  "<Output name='List_Etag'                  desc='A hash of the page results' />"); //$NON-NLS-1$
		sb.append(  "<Output name='List_NextPageToken'         desc='A token to request the next page of results' />"); //$NON-NLS-1$
		sb.append(  "<Output name='Kind'                       desc='The resource type.' />"); //$NON-NLS-1$
		sb.append(  "<Output name='Id'                         desc='The fully-qualified, unique, opaque ID of the dataset.' />"); //$NON-NLS-1$
		sb.append(  "<Output name='datasetReference_projectId' desc='A unique reference to the container project.' />"); //$NON-NLS-1$
		sb.append(  "<Output name='datasetReference_datasetId' desc='A unique reference to this dataset, without the project name.' />"); //$NON-NLS-1$
		sb.append(  "<Output name='FriendlyName'               desc='A descriptive name for this dataset, if one exists.' />"); //$NON-NLS-1$
		sb.append("</rsb:info>"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Creates the Google BigQuery Dataset.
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
		String tempExpTime = ""; //$NON-NLS-1$
		String urlParams = "/datasets"; //$NON-NLS-1$
		String accessToken = ""; //$NON-NLS-1$
		String body = ""; //$NON-NLS-1$
		// Grab the values from inputs:
		projectId = StringUtil2.valueOrDefault(request.getInput("ProjectId"), ""); //$NON-NLS-1$
		datasetId = StringUtil2.valueOrDefault(request.getInput("DatasetId"), ""); //$NON-NLS-1$
		tempExpTime = StringUtil2.valueOrDefault(request.getInput("TempTableExpirationTime"), ""); //$NON-NLS-1$
		// Get the OAuth access token, empty if none was given:
		accessToken = StringUtil2.valueOrDefault(request.getInput("OAuthAccessToken"), ""); //$NON-NLS-1$
		// Create a new HTTP client to perform the API request:
		httpClient = new HttpRequester(request);
		// Request URL:
		httpClient.setUrl(bigQueryBaseUrl + projectId + urlParams);
		// Set the authorization header:
		httpClient.setAuthorization("Bearer " + accessToken); //$NON-NLS-1$
		//format the body
		body=  "{" +  "\n"; //$NON-NLS-1$
		body+= " \"defaultTableExpirationMs\": \"" + escapeJson(tempExpTime) +  "\","   + "\n"; //$NON-NLS-1$
		body+= " \"description\": \"Examplesoft Temporary Table Dataset\","   + "\n"; //$NON-NLS-1$
		body+= " \"datasetReference\": {" + "\n"; //$NON-NLS-1$
		body+= "  \"datasetId\": \"" + escapeJson(datasetId) + "\"" + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
		body+= " }" + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
		body+= "}"; //$NON-NLS-1$
		
		httpClient.setBody(body);
		// The request content is JSON:
		httpClient.setContentType("application/json"); //$NON-NLS-1$
		// Run the request:
		try {
			// Run the request and store the response stream:
			httpClient.post();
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
		jsonPathsAndDescendantNames.put("/json/nextpagetoken", "List_NextPageToken"); //$NON-NLS-1$ //$NON-NLS-2$
		
		
		xml.writeResults(httpClient.getResponse(), jsonPathsAndDescendantNames, "/json", true); //$NON-NLS-1$
		
	
	}

	// Escapes a value for use inside a JSON string literal.
	private static String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder escaped = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch == '"' || ch == '\\') {
				escaped.append('\\').append(ch);
			} else if (ch < 0x20) {
				escaped.append(String.format("\\u%04x", (int) ch)); //$NON-NLS-1$
			} else {
				escaped.append(ch);
			}
		}
		return escaped.toString();
	}
}
