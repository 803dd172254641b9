package SelteVia;

/** Names of the values an authorize/authenticate operation is called with and returns, and of the token headers. */
public class SettingKeys {
  public static final String USER = "user";
  public static final String ROLE = "role";
  public static final String PASSWORD = "password";
  public static final String AUTH_SCHEME = "authscheme";
  public static final String AUTH_TOKEN = "authtoken";
  public static final String TOKEN_FROM_URL = "tokenfromurl";
  public static final String HTTP_METHOD = "httpmethod";
  public static final String REQUEST_URL = "requesturl";
  public static final String RESOURCE_PATH = "resourcepath";
  public static final String AUTHORIZED = "authorized";
  public static final String RESULT_USER = "resultuser";
  public static final String RESULT_ROLE = "resultrole";
  public static final String TOKEN_HEADER = "x-rsbauthtoken";
  public static final String ALT_TOKEN_HEADER = "x-authtoken";
  public static final String AUTHORIZATION_HEADER = "authorization";
  public static final String PROXY_AUTHORIZATION_HEADER = "proxy-authorization";
  public static final String ALIAS = "alias";
  public static final String ALIAS_HEADER = "x-rsbalias";
  public static final String ALIAS_PARAM = "@alias";
}
