package SelteVia;

/**
 * Builds the URL of Google's consent page from OAuthClientId, redirect_uri, scope, response_type,
 * access_type, approval_prompt and State; returns it as url.
 */
public class OAuthUrlOperation extends BigQueryResponseParser implements ActionInterface {
	protected static String authorizationUrl = "https://accounts.google.com/o/oauth2/auth";

	@Override
	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		sb.append("<rsb:info                      desc='Gets the URL where the user authorizes the application.' >");
		sb.append("<input name='scope'            desc='The scopes to ask for.' />");
		sb.append("<input name='redirect_uri'     desc='The callback URL.' />");
		sb.append("<output name='url'             desc='The authorization URL.' />");
		sb.append("</rsb:info>");
		return sb.toString();
	}

	@Override
	public void execute(OperationContext context) throws CacheException {
		request = context;
		StringBuilder url = new StringBuilder(authorizationUrl);
		url.append("?client_id=" + StringUtil2.urlEncode(StringUtil2.valueOrDefault(request.getInput("OAuthClientId"), "")));
		url.append("&redirect_uri=" + StringUtil2.urlEncode(StringUtil2.valueOrDefault(request.getInput("redirect_uri"), "urn:ietf:wg:oauth:2.0:oob")));
		url.append("&scope=" + StringUtil2.urlEncode(StringUtil2.valueOrDefault(request.getInput("scope"), "https://www.googleapis.com/auth/bigquery https://www.googleapis.com/auth/cloud-platform")));
		url.append("&response_type=" + StringUtil2.valueOrDefault(request.getInput("response_type"), "CODE").toLowerCase());
		if (!StringUtil2.isNullOrEmpty(request.getInput("access_type")))
			url.append("&access_type=" + request.getInput("access_type").toLowerCase());
		if (!StringUtil2.isNullOrEmpty(request.getInput("approval_prompt")))
			url.append("&approval_prompt=" + request.getInput("approval_prompt").toLowerCase());
		if (!StringUtil2.isNullOrEmpty(request.getInput("State")))
			url.append("&state=" + StringUtil2.urlEncode(request.getInput("State")));
		request.setOutput("url", url.toString());
		request.commitRow();
	}
}
