package SelteVia;

import java.util.List;
import java.util.Map;

/**
 * Gets an OAuth access token from Google's token endpoint: grant_type CODE exchanges the code
 * (the verifier) for an access and refresh token, REFRESH exchanges refreshToken for a new access
 * token. The client is OAuthClientId/OAuthClientSecret. Returns authtoken, refresh_token and
 * expires_in; an error of the endpoint is thrown with its description.
 */
public class OAuthTokenOperation extends BigQueryResponseParser implements ActionInterface {
	protected static String tokenUrl = "https://accounts.google.com/o/oauth2/token";

	@Override
	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		sb.append("<rsb:info                      desc='Gets an OAuth access token from Google.' >");
		sb.append("<input name='grant_type'       desc='CODE to exchange a code, REFRESH to refresh a token.' required='true' />");
		sb.append("<input name='code'             desc='The code Google returned to the callback URL.' />");
		sb.append("<input name='refreshToken'     desc='The refresh token to exchange.' />");
		sb.append("<input name='redirect_uri'     desc='The callback URL the code was sent to.' />");
		sb.append("<output name='authtoken'       desc='The access token.' />");
		sb.append("<output name='refresh_token'   desc='The refresh token.' />");
		sb.append("<output name='expires_in'      desc='The lifetime of the access token in seconds.' />");
		sb.append("</rsb:info>");
		return sb.toString();
	}

	@Override
	public void execute(OperationContext context) throws CacheException {
		request = context;
		StringBuilder form = new StringBuilder();
		form.append("client_id=" + StringUtil2.urlEncode(StringUtil2.valueOrDefault(request.getInput("OAuthClientId"), "")));
		form.append("&client_secret=" + StringUtil2.urlEncode(StringUtil2.valueOrDefault(request.getInput("OAuthClientSecret"), "")));
		if (StringUtil2.valueOrDefault(request.getInput("grant_type"), "CODE").equalsIgnoreCase("REFRESH")) {
			form.append("&grant_type=refresh_token");
			form.append("&refresh_token=" + StringUtil2.urlEncode(StringUtil2.valueOrDefault(request.getInput("refreshToken"), "")));
		} else {
			form.append("&grant_type=authorization_code");
			form.append("&code=" + StringUtil2.urlEncode(StringUtil2.valueOrDefault(request.getInput("code"), "")));
			form.append("&redirect_uri=" + StringUtil2.urlEncode(StringUtil2.valueOrDefault(request.getInput("redirect_uri"), "urn:ietf:wg:oauth:2.0:oob")));
		}
		HttpRequest http = new HttpRequest(request, getConnectionId(request));
		http.setUrl(tokenUrl);
		http.setContentType("application/x-www-form-urlencoded");
		String failure = null;
		try {
			http.post(form.toString());
		} catch (Exception ex) {
			failure = StringUtil2.getMessage(ex);
		} finally {
			http.close();
		}
		List<Map<String, String>> answer = new JsonResultWriter(request).rows(http.getResponse(), null, "/");
		Map<String, String> token = answer.isEmpty() ? new java.util.HashMap<String, String>() : answer.get(0);
		if (failure != null || token.get("access_token") == null) {
			throw new SqlException("GoogleOAuth", token.get("error") == null ? StringUtil2.valueOrDefault(failure, "No access token returned.")
					: token.get("error") + ": " + StringUtil2.valueOrDefault(token.get("error_description"), ""));
		}
		request.setOutput("authtoken", token.get("access_token"));
		if (token.get("refresh_token") != null)
			request.setOutput("refresh_token", token.get("refresh_token"));
		if (token.get("expires_in") != null)
			request.setOutput("expires_in", token.get("expires_in"));
		request.commitRow();
	}
}
