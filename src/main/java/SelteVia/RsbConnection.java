/*
 * Builds a per-connection session, request context and database connection. It then prepares
 * render contexts for requests, fills their input from parameters, rows or SOAP/plain requests,
 * and attaches package metadata afterwards. createRequest must come first, because the execute
 * methods cast its OperationContext to ResponseAdapter. Static fields hold process-wide settings
 * that constructors overwrite, plus a registry of kinds in three index-aligned vectors.
 */
package SelteVia;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class RsbConnection
{
  static final String EMPTY = "";
  
  static final String CACHE_EXTENSION = ".cache";
  static final String CACHE_PREFIX = "x";
  static final String LOCAL_CACHE_URL = "rsbcache://local/";
  public static final String API_VERSION = "v2";
  static final String INVALID_SNO = "INVALID_UNDEFINED_SNO";
  public static final String NAMESPACE_URI = "http://www.vendor.example/ns?RsbOps/" + API_VERSION + "/";
  public static final String ANONYMOUS_NAMESPACE_URI = NAMESPACE_URI + "anonymous/";
  
  /**
   * Shared by all instances; every constructor resets it from its own properties, so the last
   * connection built decides it.
   */
  public static boolean useNativeJavaCaller = false;
  public static String dataDirectory = EMPTY;
  public static String userName = EMPTY;
  public static String userPassword = EMPTY;
  public static String proxyHost = EMPTY;
  public static String proxyPort = EMPTY;
  public static String proxyUser = EMPTY;
  
  private static Set registeredFormats = null;
  private File[] cacheFiles = null;
  /**
   * Replaced only when a constructor finds a platform property; otherwise it keeps its previous
   * value.
   */
  public static String platform = "Java";
  
  private String baseUrl = null;
  private String connectionString = null;
  private RequestContextImpl requestContext = null;
  private SessionState sessionState = null;
  private String serialNumber = INVALID_SNO;
  private int requestTimeout = 0;
  private DbConnection connection = null;
  private ConnectionListener listener = null;
 
  private static Hashtable registry = new Hashtable();
  // Parallel lists of registered kinds, their parameters and their results, by index.
  private static Vector kindList = new Vector();
  private static Vector paramsList = new Vector();
  private static Vector resultList = new Vector();

  static private void applyMetadata(RenderContext connection)
  {
    String packageName = RsbUtils.getPackageName(connection.getParams());
    connection.getSlot("_meta").setValue("rss:link", RsbUtils.getServerUrl() + "?@html");
    connection.options.metadata = packageName;
  }

  public RsbConnection(String baseUrl, String connectionString) throws SqlException
  {
    // A null base URL becomes empty, so the PropertyStore and later requests get a string.
    if (baseUrl == null)
      this.baseUrl = EMPTY;
    else
      this.baseUrl = baseUrl;
    this.connectionString = connectionString;
    PropertyStore properties = new PropertyStore(this.baseUrl);
    sessionState = new SessionState(this);
    requestContext = new RequestContextImpl(sessionState);
    // Order matters: the session state needs this connection, the request context needs the
    // session, and the database connection needs the request context.
    connection = new DbConnectionImpl(this.connectionString, requestContext);
    // Check whether the native Java caller should be used.
    // On Google App Engine the native Java caller is always used.
    RsbConnection.useNativeJavaCaller = "true".equalsIgnoreCase(properties.getProperty("use_native_java_caller"));
    // The local name shadows the static field, hence the qualified assignment below.
    String platform = properties.getProperty("platform");
    if(platform != null) {
      if(platform.equalsIgnoreCase("google_app_engine")) {
        useNativeJavaCaller = true;
      }
      RsbConnection.platform = platform;
    }
  }
  
  public DbConnection getConnection()
  {
    return this.connection;
  }
  
  public String getBaseUrl()
  {
    return this.baseUrl;
  }
  
  public String getConnectionString()
  {
    return this.connectionString;
  }
   
  public RequestContextImpl getRequestContext()
  {
    return this.requestContext;
  }
  
  public SessionState getSessionState()
  {
    return this.sessionState;
  }
  
  /**
  * Sets the operation's input from the parameter values given in the HashTable.
  * 
  * @param opContext the operation
  * @param paramValues values to use for parameters (the keys of the hashtable are the parameter names)
  */
  public void executeWithParams(OperationContext opContext, Hashtable paramValues) throws SqlException
  {
    // 1. Pass the parameters
    RenderContext ctx = ((ResponseAdapter)opContext).getRenderContext();
    ItemSlot input = ctx.getSlot("_input");
    // Clearing with "*" before filling keeps inputs from an earlier run from carrying over.
    input.clear("*");
    if (paramValues != null)
    {
      for (Enumeration keys = paramValues.keys(); keys.hasMoreElements(); )
      {
        String key = (String)keys.nextElement();
        Object value = paramValues.get(key);
        // "@html", "@phone" ... name the response format (the writer of RequestHandler.forTemplate).
        if (key.startsWith("@"))
          ctx.page.format = key.substring(1);
        // Keys that do not parse as object names are normalised by StringUtil2 before use.
        if (RsbUtils.parseObjectName(key) == null)
        {
          key = StringUtil2.normalizeKey(key);
        }
        // String values are stored once; values of any type other than String or ArrayList are
        // skipped.
        if (value instanceof String)
        {
          input.put(key, (String)value);
        }
        else if (value instanceof ArrayList)
        {
          // Each element is put under the key plus "#", so ["a","b"] for "id" calls
          // input.put("id#", …) twice. Non-String elements throw ClassCastException.
          ArrayList valuesList = (ArrayList)value;
          for (Object item : valuesList)
          {
            String valueStr = (String)item;
              input.put(key + "#", valueStr);
          }
        }
      }
    }
    ctx.finish();
    applyMetadata(ctx);
  }
  
  /**
  * Sets the operation's input from the values of the given row.
  * 
  * @param opContext the operation
  * @param columnValues the row from which to take the input values
  */
  public void executeWithBindings(OperationContext opContext, Column columnValues) throws SqlException
  {
    RenderContext ctx = ((ResponseAdapter)opContext).getRenderContext();
    ItemSlot input = ctx.getSlot("_input");
    input.clear("*");
    // columnValues must be a ResultRow, or the cast throws ClassCastException.
    input.putColumns(((ResultRow)columnValues).getValues(), false);
    ctx.finish();
    applyMetadata(ctx);
  }
  
  /**
  * Creates a request context used by the engine to process the request.
  */
  public OperationContext createRequest(RequestInput requestData, OutputStream stdOut, OutputStream errStream)
  {
    // Each call builds a fresh RenderContext tied to this connection and the given output streams.
    RenderContext ctx = new RenderContext(this, requestData, stdOut, errStream);
    SettingsHolder settings = Environment.getSettingsHolder();
    if (settings != null && settings.getRootPath() != null)
    {
    }
    ctx.options.connectionString = connectionString;
    
    // Properties are reread per request. Each proxy option is overwritten only when its property
    // exists; otherwise the context keeps the value it already had.
    PropertyStore properties = new PropertyStore(baseUrl);
    
    String server = properties.getProperty("proxy_server");
    if (server != null)
      ctx.options.proxyHost = server;
    
    String port = properties.getProperty("proxy_port");
    if (port != null)
      ctx.options.proxyPort = port;

    String proxyUser = properties.getProperty("proxy_user");
    if (proxyUser != null)
      ctx.options.proxyUser = proxyUser;

    String proxyPass = properties.getProperty("proxy_password");
    if (proxyPass != null)
      ctx.options.proxyPassword = proxyPass;

    String proxySsl = properties.getProperty("proxy_ssl");
    if (proxySsl != null)
      ctx.options.proxySsl = proxySsl;
    
    String proxyAuthScheme = properties.getProperty("proxy_authscheme");
    if (proxyAuthScheme != null)
      ctx.options.proxyAuthScheme = proxyAuthScheme;

    String proxyAutoDetect = properties.getProperty("proxy_auto");
    if (proxyAutoDetect != null)
      ctx.options.proxyAuto = proxyAutoDetect;

    // Apply the base url
    ctx.options.baseUrl = baseUrl;

    // Apply serial number
    ctx.options.serialNumber = serialNumber;

    
    return new ResponseAdapter(ctx);
  }
  /**
  * Processes a request.
  */
  public void executeRequest(OperationContext opContext, ServerRequest request, boolean performGet)
    throws SqlException
  {
    RenderContext ctx = ((ResponseAdapter)opContext).getRenderContext();
    // Unlike the other execute methods, this one neither finishes the context nor attaches
    // metadata here.
    new RequestExecutor().execute(ctx, request, performGet);
  }

  public void executeSoapAction(OperationContext opContext, ServerRequest request) throws SqlException
  {
    RenderContext ctx = ((ResponseAdapter)opContext).getRenderContext();
    boolean execSoap = false;
    // A header name matching "@soap" or a SOAPAction header marks a SOAP request
    String[] names = request.getHeaderNames();
    // The loop stops at the first header name matching @soap; a null name array skips it.
    for (int idx = 0; !execSoap && names != null && idx < names.length; idx++)
    {
      execSoap = StringUtil2.matchesIgnoreCase("@soap", names[idx]);
    }
    if (!execSoap)
    {
      // Any non-empty SOAPAction header also selects SOAP handling.
      String value = request.getHeader("SOAPAction");
      execSoap = !StringUtil2.isNullOrEmpty(value);
    }
    if(execSoap) {
      new SoapActionHandler().handle(ctx, request);
    }
    else {
      new PlainRequestHandler().handle(ctx, request);
    }
    ctx.finish();
    // With updateParams set, each parameter whose name starts with up_ is copied to the name
    // without that prefix, so up_id's value is also stored as id.
    if (ctx.options.updateParams)
    {
      ItemSlot input = ctx.getParams();
      Vector names2 = input.findPrefix("up_*");
      for (int idx = 0; idx < names2.size(); idx++) 
      {
        String reqStr = (String)names2.get(idx);
        String target = input.get(reqStr);
        input.put(reqStr.substring(3), target);
      }
    }
    applyMetadata(ctx);
  }
  /**
  * Releases the session state.
  */
  public void close()
  {
    // A second call finds sessionState null and skips closing it again.
    if(null != sessionState) {
      sessionState.close();
    }
    sessionState = null;
    requestContext = null;
  }

  @Override
  public void finalize() throws Throwable
  {
    // Lets garbage collection close the session if close was never called.
    close();
    super.finalize();
  }
  
  public ConnectionListener getListener()
  {
    return listener;
  }
  
  public void setListener(ConnectionListener listener)
  {
    this.listener = listener;
  }
  
  public static Hashtable getRegistry()
  {
      return registry;
  }
  
  /**
   * Null kinds are ignored. Otherwise the three vectors grow together, so one index addresses a
   * kind, its parameters and its result, which starts as null.
   */
  public static void registerKind(ActionInterface kind, Column[] params)
  {
      if (kind != null)
      {
        kindList.add(kind);
        paramsList.add(params);
        resultList.add(null);
      }
  }
  
  /**
   * Fresh vectors drop all kinds, parameters and results, so indexes obtained earlier no longer
   * apply. The registry hashtable is left as is.
   */
  public static void resetRegistry()
  {
      kindList = new Vector();
      paramsList = new Vector();
      resultList = new Vector();
  }
  
  /**
   * Searches from the newest entry and matches by exact runtime class, so a class registered twice
   * yields its later index and subclasses never match their parents. A null kind throws
   * NullPointerException.
   */
  public static int indexOfKind(ActionInterface kind)
  {
      int idx = kindList.size() - 1;
      while (idx > -1)
      {
          ActionInterface currentKind = (ActionInterface)kindList.get(idx);
          if (kind.getClass() == currentKind.getClass())
              return idx;
          idx--;
      }
      return -1;
  }
  
  /**
   * Index -1 gives null; a kind registered with null parameters gives an empty array.
   */
  public static Column[] getParams(int idx)
  {
      if (idx == -1)
          return null;
      
      Column[] params = (Column[])paramsList.get(idx);
      if (params == null)
          params = new Column[0];
          
      return params;
  }
  
  /**
   * idx must come from a registered kind; Vector.set throws for an index outside the list.
   */
  public static void setResult(Column value, int idx)
  {
      resultList.set(idx, value);
  }
    
  /**
   * Returns null both when the kind is unregistered and when no result has been set yet.
   */
  public static Column getResult(ActionInterface kind)
  {
      Column result = null;
      int idx = indexOfKind(kind);
      if (idx != -1)
      {
          result = (Column)resultList.get(idx);
      }
      return result;
    }
}
