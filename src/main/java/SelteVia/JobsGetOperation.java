/*
 * Fetches one BigQuery job by project and job ID and writes the JSON reply as operation output.
 * getDescription declares the inputs, and execute reads them, sends an authorized HTTP request,
 * and passes the body to a JsonResultWriter.
 */
package SelteVia;

public class JobsGetOperation extends BigQueryResponseParser implements ActionInterface {

	@Override
	public java.lang.String getDescription() {
		StringBuilder description = new StringBuilder();
		description.append("<rsb:info                      desc='Lists all the Datasets for the specified Project.' >");
		description.append(namespaceDeclaration);
		description.append(oauthTokenInputXml);
		description.append(allDatasetsInputXml);
		description.append("<input name='ProjectId'        desc='Project ID of the datasets to be listed.' required='true' />");
		description.append("<input name='JobId'            desc='The JobId from the InsertJobs operation.' required='true'/>");		
		description.append("</rsb:info>");
		return description.toString();
	}

	@Override
	public void execute(OperationContext operation) throws CacheException {
		{
			this.request = operation;
			// Missing inputs become empty strings rather than null, so the URL is always built.
			String projectId = StringUtil2.valueOrDefault(this.request.getParam("ProjectId"), "");
			jobId = StringUtil2.valueOrDefault(this.request.getParam("JobId"), "");
			String jobsUrlPart = "/jobs/";
			String oAuthAccessToken = StringUtil2.valueOrDefault(this.request.getParam("OAuthAccessToken"), "");
			HttpRequest http = new HttpRequest(this.request);
			// With ProjectId "p1" and JobId "j9" the URL is bigQueryBaseUrl followed by
			// "p1/jobs/j9".
			http.setUrl(bigQueryBaseUrl + projectId + jobsUrlPart + jobId);
            http.setAuthorization("Bearer " + oAuthAccessToken);
			JsonResultWriter outputHandler = new JsonResultWriter(this.request);
			String response = "";
			try {
				response = http.execute();
			} catch (Exception e) {
					// If handleError returns instead of throwing, response stays empty and an
					// empty string is written.
					handleError(http.getResponse(), e);
			} finally {
				// Runs on success and failure alike.
				if (!http.isClosed()) {
					http.close();
				}				
			}
			outputHandler.write(response, null, "/", true);
		}
	}
}
