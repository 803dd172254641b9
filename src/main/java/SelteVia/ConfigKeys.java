/*
 * Holds fixed string values used as lookup keys and literals, with no behavior of its own. Each
 * value is matched as exact text wherever it is read, so renaming a constant is harmless but
 * changing its string changes every lookup that relies on it. Most keys are lower-case with
 * underscores. The service keys use dots, and the app-level names are camel-case.
 */
package SelteVia;

public class ConfigKeys {
	/**
	 * The values differ in style (underscored, dotted, camel-case), and each must be kept exactly
	 * as written.
	 */
	public static final String BASE_URL = "base_url";

	public static final String BIN_DIR = "bin_dir";

	public static final String CSIZE = "csize";

	public static final String CTABLE = "ctable";

	public static final String CACHE_INFO = "cache_info";

	public static final String GEN_GUID = "gen_guid";

	public static final String FILENAME = "filename";

	public static final String COLUMN_NAMES = "columnnames";

	public static final String EX_NON_RSS = "ex_non_rss";

	public static final String ADD_PAREN = "addparen";

	public static final String FMT_OPTIONS = "fmtoptions";

	public static final String GLOBAL_NAME_SCOPE = "global_name_scope";

	public static final String GLOBAL_PROFILE = "global_profile";

	public static final String HTTP_METHOD = "http_method";

	/**
	 * The proxy settings share the "proxy_" prefix, and PROXY_AUTH_SCHEME's value has no
	 * underscore between "auth" and "scheme".
	 */
	public static final String PROXY_PASSWORD = "proxy_password";

	public static final String PROXY_PORT = "proxy_port";

	public static final String PROXY_SERVER = "proxy_server";

	public static final String PROXY_TYPE = "proxy_type";

	public static final String PROXY_USER = "proxy_user";

	public static final String PROXY_AUTH_SCHEME = "proxy_authscheme";

	public static final String PROXY_SSL = "proxy_ssl";

	public static final String PROXY_AUTO = "proxy_auto";

	public static final String INFO = "info";

	public static final String INFO_CON = "infocon";

	public static final String INFO_XML = "infoxml";

	public static final String LOCAL_NAME_SCOPE = "local_name_scope";

	public static final String MAIN_TYPE_FINDER = "main_type_finder";

	public static final String OUTPUT_FORMAT = "output_format";

	public static final String OUTPUT_TYPE = "output_type";

	public static final String PATH_STACK = "path_stack";

	public static final String PRODUCING_OPERATION = "producing_operation";

	public static final String QUERY_STRING = "query_string";

	public static final String RAW_RESPONSE_BYTES = "raw_response_bytes";

	public static final String ROOT_DIR = "root_dir";

	public static final String SCRIPT_NAME = "script_name";

	public static final String SERIAL_NUMBER = "serial_number";

	public static final String SERVED_FROM_CACHE = "served_from_cache";

	public static final String SET_CONTENT_TYPE = "set_content_type";

	/**
	 * These four service keys are the only dotted names in the class.
	 */
	public static final String FILE_SERVICE = "file.service";

	public static final String LANGUAGE_SERVICE = "language.service";

	public static final String HTTP_SERVICE = "http.service";

	public static final String LOG_SERVICE = "log.service";

	public static final String USE_NATIVE_JAVA_CALLER = "use_native_java_caller";

	public static final String PLATFORM = "platform";

	public static final String GOOGLE_APP_ENGINE = "google_app_engine";

	/**
	 * The keys from here to APP_WEB_END come in runs. An "...operation" key is followed by one or
	 * more camel-case names starting with "app". Logging has one name, access has two, and
	 * authenticate, authorize, web start and web end each have one.
	 */
	public static final String LOG_OPERATION = "logoperation";

	public static final String APP_SET_APP_LOGS = "appSetAppLogs";

	public static final String ACCESS_OPERATION = "accessoperation";

	public static final String APP_SET_REQUEST_LOGS = "appSetRequestLogs";

	public static final String APP_SET_API_REQUEST_LOGS = "appSetAPIRequestLogs";

	public static final String AUTHENTICATE_OPERATION = "authenticateoperation";

	public static final String APP_AUTHENTICATE = "appAuthenticate";

	public static final String AUTHORIZE_OPERATION = "authorizeoperation";

	public static final String APP_AUTHORIZE = "appAuthorize";

	public static final String WEB_START_OPERATION = "webstartoperation";

	public static final String APP_WEB_START = "appWebStart";

	public static final String WEB_END_OPERATION = "webendoperation";

	public static final String APP_WEB_END = "appWebEnd";

	/**
	 * The EDM and OData keys below, with dsmetadata and dsdefault, form the group whose names
	 * mention OData or data services. Several come in plain and "_json" forms.
	 */
	public static final String EDM_KEY_ATTRIBUTE = "edm_key_attribute";

	public static final String EDM_KEY_VALUES = "edm_key_values";

	public static final String ODATA = "odata";

	public static final String ODATA_ACTION = "odata_action";

	public static final String ODATA_ACTION_JSON = "odata_action_json";

	public static final String DS_METADATA = "dsmetadata";

	public static final String DS_DEFAULT = "dsdefault";

	public static final String ODATA_JSON = "odata_json";

	public static final String DS_DEFAULT_JSON = "dsdefault_json";

	public static final String PHONE = "phone";

	public static final String PHONE_INFO = "phoneinfo";

	/**
	 * This is the four-letter text "null", not a Java null reference.
	 */
	public static final String NULL_VALUE = "null";

	public static final String SCRIPT_INFO = "script_info";

	/**
	 * The two extensions keep their leading dot and DATA_PREFIX keeps its trailing colon, so the
	 * values can be joined or matched without adding separators.
	 */
	public static final String RSD_EXTENSION = ".rsd";

	public static final String RSC_EXTENSION = ".rsc";

	public static final String DATA_PREFIX = "data:";

	/**
	 * ODataResponseWriter starts its container field with the same literal rather than this
	 * constant, so a change here does not reach it.
	 */
	public static final String DEFAULT_CONTAINER = "ExampleStore";

	public static final String FORMAT_AS_ENTRY = "FormatAsEntry";

	public static final String HASH_SEMANTIC = "hash-semantic";

	public static final String LICENSE = "license";

	public static final String LICENSE_ERROR = "license-error";

	/**
	 * The suffix includes its leading underscore.
	 */
	public static final String MASTER_SUFFIX = "_master";

	public static final String CONTENT = "content";

	public static final String SHAREPOINT = "sharepoint";

	public static final String SWAGGER = "swagger";

}
