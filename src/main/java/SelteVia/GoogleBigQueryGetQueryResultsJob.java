/*
 * Fetches the results of a BigQuery job over HTTP, using the ProjectId, JobId and OAuthAccessToken
 * inputs from the OperationContext. execute rejects a missing required input with SqlException. It
 * builds an optional query string and sends an HttpRequest to bigQueryBaseUrl + projectId +
 * "/queries/" + jobId. This object is both the request's listener and its parser, so initParser
 * must run before send. A failure left in the error field is rethrown and routed through
 * handleError, and the finally block closes the request.
 */
package SelteVia;

import java.util.ArrayList;

public class GoogleBigQueryGetQueryResultsJob extends BigQueryResponseParser implements ActionInterface{
	
	@Override
	public String getDescription() {
        return null;
    }
	
	@Override
	public void execute(OperationContext c) throws CacheException {
		this.request = c;
		if (StringUtil2.isNullOrEmpty(this.request.getInput("ProjectId"))) {
		    throw new SqlException("GoogleBigQueryOpsGetQueryResultsJobs","You must specify the ProjectId for the Google BigQuery project you want to get results for.");
		}
		
		if (StringUtil2.isNullOrEmpty(this.request.getInput("JobId"))) {
		    throw new SqlException("GoogleBigQueryOpsGetQueryResultsJobs","You must specify the JobId for the Google BigQuery job you want to get results for.");
		}
		
		if (StringUtil2.isNullOrEmpty(this.request.getInput("OAuthAccessToken"))) {
		    throw new SqlException("GoogleBigQueryOpsGetQueryResultsJobs","You must specify the OAuthAccessToken to authenticate with Google BigQuery.");
		}
		
		String projectId = StringUtil2.valueOrDefault(this.request.getInput("ProjectId"), "");
		jobId = StringUtil2.valueOrDefault(this.request.getInput("JobId"),"");
		
		String url = "/queries/";
		
		String oAuthAccessToken = StringUtil2.valueOrDefault(this.request.getInput("OAuthAccessToken"), "");
		
		String params = "";
		ArrayList paramList = new ArrayList();
		
		if (!StringUtil2.isNullOrEmpty(this.request.getInput("pageToken"))) {
			paramList.add("pageToken=" + StringUtil2.urlEncode(this.request.getInput("pageToken")));
		}
		
		if (!StringUtil2.isNullOrEmpty(this.request.getInput("startIndex"))) {
		    paramList.add("startIndex=" + StringUtil2.urlEncode(this.request.getInput("startIndex")));
        }
		if(!StringUtil2.isNullOrEmpty(this.request.getInput("maxResults"))) {
		    paramList.add("maxResults=" + StringUtil2.urlEncode(this.request.getInput("maxResults")));
		}
		if (!StringUtil2.isNullOrEmpty(this.request.getInput("timeout"))) {
		    // timeout is given in seconds and sent as milliseconds: "10" becomes timeoutMs=10000,
		    // with 30 as the default handed to toInt.
		    int timeoutms = StringUtil2.toInt(this.request.getInput("timeout"),30)*1000;
		    paramList.add("timeoutMs=" + StringUtil2.urlEncode(StringUtil2.fromInt(timeoutms)));
		}
		
		// Joins the pairs with & after a single ?, so startIndex=5 and maxResults=100 give
		// ?startIndex=5&maxResults=100; with no pairs, params stays empty.
		if(paramList.size() > 0){
			params += "?";
			for(int i = 0 ; i < paramList.size() ; i++){
				if(i > 0) 
					params += "&";
				params += (String) paramList.get(i);
			}
		}
		
		HttpRequest httpRequest = new HttpRequest(this.request, this.getConnectionId(this.request));
        httpRequest.setUrl(bigQueryBaseUrl + projectId + url + jobId + params);
        httpRequest.setAuthorization("Bearer " + oAuthAccessToken);
        httpRequest.setListener(this);
        this.initParser(this);
        // When a pageToken is supplied, emitColumns is cleared before the request is sent.
        if (!StringUtil2.isNullOrEmpty(this.request.getInput("pageToken"))) {
        	emitColumns = false;
        }
        try {
        	httpRequest.send();
        	// error may hold a failure recorded while the response was handled; throwing it here
        	// sends it through the same handleError path as a failed send.
        	if(this.error != null)
        		throw this.error;
        } catch (Exception e) {
        	handleError(httpRequest.getResponse(),e);
        	return;
        }finally {
        	if(!httpRequest.isClosed())
        		httpRequest.close();
        }
	}
}
