/*
 * Maps OAuth settings between user-facing property names and the lower-case keys used by the OAuth
 * exchange. prepare copies connection and column settings into request keys before a call,
 * upper-casing several of them. beforeRow copies token response fields back to user-facing names
 * and tags each one it copies.
 */
package SelteVia;

public class GoogleOAuthParams extends GoogleBigQueryAdo
{
 
  /**
   * Order matters here: a CallbackURL column value overwrites the redirect_uri taken from the
   * connection. The APP check runs after the AccessType copy, so authmode APP, matched
   * case-insensitively, always yields access_type OFFLINE whatever AccessType held.
   */
  @Override
  protected void prepare(Column column) throws CacheException
  {
	  /*callbackurl*/
	  if (!StringUtil2.isBlank(connection.getProperty("CallbackURL")))
	        column.set("redirect_uri", connection.getProperty("CallbackURL"));
	  /*authmode*/
      if (StringUtil2.isBlank(column.get("AuthMode")) == false)
          column.set("authmode", column.get("AuthMode").toUpperCase());
      /*scope*/
      if (StringUtil2.isBlank(column.get("Scope")) == false)
          column.set("scope", column.get("Scope"));
      /*redirect_uri*/
      if (StringUtil2.isBlank(column.get("CallbackURL")) == false)
          column.set("redirect_uri", column.get("CallbackURL"));
      /*approval_prompt*/
      if (StringUtil2.isBlank(column.get("ApprovalPrompt")) == false)
          column.set("approval_prompt", column.get("ApprovalPrompt").toUpperCase());
      /*response_type*/
      if (StringUtil2.isBlank(column.get("ResponseType")) == false)
          column.set("response_type", column.get("ResponseType").toUpperCase());
      /*access_type*/
      if (StringUtil2.isBlank(column.get("AccessType")) == false)
          column.set("access_type", column.get("AccessType").toUpperCase());
      /*access_type for APP*/
      if (StringUtil2.isBlank(column.get("authmode")) == false && column.get("authmode").equalsIgnoreCase("APP"))
          column.set("access_type","OFFLINE");
      /*refresh_token*/
      if (StringUtil2.isBlank(column.get("OAuthRefreshToken")) == false)
          column.set("refreshToken", column.get("OAuthRefreshToken"));
      /*code */
      if (StringUtil2.isBlank(column.get("Verifier")) == false)
          column.set("code", column.get("Verifier"));
  }

  /**
   * Each non-blank response field is copied to its user-facing name and tagged with a ggl: prefix;
   * blank or absent fields leave the column untouched.
   */
  @Override
  protected void beforeRow(Column column) throws CacheException
  {
	/*oauthaccesstoken*/
    if (StringUtil2.isBlank(column.get("authtoken")) == false)
    {
      column.set("OAuthAccessToken", column.get("authtoken"));
      column.markTagged("ggl:authtoken");
    }
    /*oauthrefreshtoken*/
    if (StringUtil2.isBlank(column.get("refresh_token")) == false)
    {
      column.set("OAuthRefreshToken", column.get("refresh_token"));
      column.markTagged("ggl:refresh_token");
    }
    /*ExpiresIn*/
    if (StringUtil2.isBlank(column.get("expires_in")) == false)
    {
      column.set("ExpiresIn", column.get("expires_in"));
      column.markTagged("ggl:expires_in");
    }
    /*URL*/
    if (StringUtil2.isBlank(column.get("url")) == false )
    {
        column.set("URL", column.get("url"));
        column.markTagged("ggl:url");
    }      
  }
  
}
