/*
 * Builds an XML model document in the BusinessDataCatalog namespace that describes one table,
 * exposed through an OData endpoint, and writes it to the response as an `.ect` attachment.
 * `generate` reads the request parameters and picks the entity type. It resolves a connection
 * alias, parses the settings string into `settings` and then writes the LobSystem header. It then
 * collects the key columns into `keyColumns` and calls the five method writers in a fixed order.
 * All writers append to the shared `xml` buffer: `writeCreate` opens `<Methods>` and `writeDelete`
 * closes every element up to `</Model>`, so `writeDelete` must run last. Any `CacheException`
 * raised while writing the methods drops the partial XML and sends a short error line in its
 * place.
 */
package SelteVia;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Only `generate` and `handleError` do any work here; `start` and `setParams` are empty, so all
 * input comes from the `RenderContext` passed to `generate`.
 */
public class ODataSchemaWriter implements RequestHandler {
  
  /**
   * Taken from the context on the first `generate` call and then kept for this instance, because
   * `setParams` stores nothing.
   */
  private ItemSlot params = null;
  /**
   * Output buffer shared by every writer method. `flushResponse` and `handleError` replace it with
   * a new empty buffer.
   */
  private StringBuffer xml    = new StringBuffer();
  /**
   * Filled by `parseSettings` with lowercased keys. Only six keys are read: the settings id, the
   * target application id, the auth mode and the three comparison keys. It is never cleared, so a
   * second `generate` on the same instance still sees the earlier entries.
   */
  private Hashtable<String, String> settings  = new Hashtable<String, String>();
  private EntityType                entityType  = null;
  /**
   * Maps a column name to its `ProjectItem` for key columns only. Hashtable enumeration order is
   * unspecified, so identifiers and key parameters may come out in a different order from the
   * column list.
   */
  private Hashtable                 keyColumns  = new Hashtable();
  /**
   * XML-escaped table name. It is used in method names, URLs and parameter names, such as
   * `ReadAllOrder` and `/Order(...)`.
   */
  private String                    tableName   = "";
  
  /**
   * Nothing is set up here; all setup happens lazily inside `generate`.
   */
  @Override
  public void start(RenderContext context) throws CacheException {
    
  }
  
  /**
   * Throws away whatever XML was built so far and writes a single line in its place. For code 5
   * and message "bad", the response body is `rsb:ecode::5,rsb:emessage::bad`.
   */
  @Override
  public void handleError(RenderContext context, CacheException e) throws CacheException {
    this.xml = new StringBuffer();
    this.xml.append("rsb:ecode::" + e.getCode()).append(",");
    this.xml.append("rsb:emessage::" + e.getMessage());
    flushResponse(context);
  }
  
  /**
   * Writes the whole model in one pass. A missing `odata:table` throws before anything is
   * buffered. Exceptions thrown before the writer block are not caught here and go to the caller.
   */
  @Override
  public void generate(final RenderContext context) throws CacheException {
    // Params are fetched only once; later calls reuse the first set.
    if (this.params == null)
      this.params = context.getParams();
      
    // The table name is required because every method name and entity URL is built from it.
    if (CacheStrings.isNullOrEmpty(params.getValue("odata:table")))
      throw new CacheException("GetSharePointSchema", "The table must have a table name.");
      
    String table = params.getValue("odata:table");
    // The raw `table` is kept for the file name, and the escaped copy is used inside the XML.
    this.tableName = escapeXml(table);
    
    // Because an empty table has already been rejected above, the file name is always the table
    // name plus `.ect`, for example `Order.ect`.
    String csfilename = "CData.ect";
    if (!CacheStrings.isNullOrEmpty(table))
      csfilename = table + ".ect";
      
    // The header map is present only for HTTP responses, so the attachment header is skipped when
    // `_httpheaders` is missing.
    if (context.getVariable("_httpheaders") != null) {
      context.getVariable("_httpheaders").set("Content-Disposition", "attachment; filename=" + csfilename);
    }
    
    // The entity type comes from the top of the script element stack if the stack is non-empty.
    // Otherwise it is looked up by the `_opname` parameter among the script operations.
    // `entityType` must end up non-null, because the column loops below dereference it.
    if (context.script.elements.size() > 0) {
      ScriptElement curentry = (ScriptElement) context.script.elements.peek();
      if (curentry != null)
        this.entityType = curentry.getInfo();
    } else {
      String opname = params.find("_opname", false);
      if (opname != null) {
        this.entityType = (EntityType) context.script.operations.get(opname);
      }
    }
    
    String cname = "";
    String odatalink = "";
    String appName = "";
    String settingsId = "odataconnectionsettingsid";
    String ssoAppId = "targetapplicationid";
    String authMode = "authmode";
    
    // The connection alias is searched in this order: the alias header, then the alias query
    // parameter, then a header named `@` plus the alias key, and last an `@segment` in the request
    // path. The first non-null value wins.
    PathResolver pResolver = ServerHolder.getResolver();
    
    String connectionAlias = pResolver.getRequest().getHeader(SettingKeys.ALIAS_HEADER);
    if (connectionAlias == null)
      connectionAlias = pResolver.getRequest().getParameter(SettingKeys.ALIAS_PARAM);
      
    if (connectionAlias == null)
      connectionAlias = pResolver.getRequest().getHeader("@" + SettingKeys.ALIAS);
      
    if (connectionAlias == null)
      connectionAlias = extractAppName(pResolver.getRequest());
      
    if (params != null) {
      cname = escapeXml(params.getValue("odata:title"));
      appName = escapeXml(params.getValue("odata:appname"));
      
      // The settings string is a comma list of `key:value` pairs. It supplies auth mode, SSO id,
      // connection settings id and the ReadAll comparison filter.
      if (!CacheStrings.isNullOrEmpty(params.getValue("odata:sharepoint")))
        parseSettings(params.getValue("odata:sharepoint"));
        
      // Everything after the last `api.rsc/` is cut off, and then the alias is appended.
      // `base/api.rsc/Orders` with alias `sales` becomes `base/api.rsc/@sales/`. Without
      // `odata:link` the link stays empty, so the metadata URL below is just `$metadata`.
      if (!CacheStrings.isNullOrEmpty(params.getValue("odata:link"))) {
        odatalink = params.getValue("odata:link");
        int lastCatch = odatalink.lastIndexOf("api.rsc/");
        if (lastCatch > -1)
          odatalink = odatalink.substring(0, lastCatch) + "api.rsc/";
          
        if (!CacheStrings.isNullOrEmpty(connectionAlias))
          odatalink = odatalink + "@" + connectionAlias + "/";
        odatalink = escapeXml(odatalink);
      }
    }
    
    // `appName` and `cname` are escaped already, but the model name adds the fixed suffix ` OData
    // Schema`; the entity `Namespace` attribute repeats that same string.
    this.xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
    this.xml.append(
        "<Model xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" Name=\""
            + appName + " OData Schema\" xmlns=\"http://schemas.microsoft.com/windows/2007/BusinessDataCatalog\">\r\n");
    this.xml.append("  <LobSystems>\r\n");
    this.xml.append("    <LobSystem Name=\"").append(appName).append("\" Type=\"OData\">\r\n");
    this.xml.append("      <Properties>\r\n");
    
    // Written only when the settings carried an `odataconnectionsettingsid` entry. Its value is
    // escaped at this point because `parseSettings` stores raw values.
    if (settings.containsKey(settingsId))
      this.xml.append("              <Property Name=\"ODataConnectionSettingsId\" Type=\"System.String\">"
          + escapeXml(settings.get(settingsId)) + "</Property>\r\n");
          
    this.xml.append("        <Property Name=\"ODataServiceMetadataUrl\" Type=\"System.String\">")
        .append(odatalink + "$metadata").append("</Property>\r\n");
    // The metadata authentication mode defaults to `PassThrough`. The same `authmode` setting also
    // drives the service authentication mode further down, so the two always agree.
    if (settings.containsKey(authMode))
      this.xml.append(
          "       <Property Name=\"ODataServiceMetadataAuthenticationMode\" Type=\"System.String\">"
              + escapeXml(settings.get(authMode)) + "</Property>\r\n");
    else
      this.xml.append(
          "       <Property Name=\"ODataServiceMetadataAuthenticationMode\" Type=\"System.String\">PassThrough</Property>\r\n");
    this.xml.append("        <Property Name=\"ODataServicesVersion\" Type=\"System.String\">2.0</Property>\r\n");
    this.xml.append(
        "        <Property Name=\"AllowInsecureTokenExchange\" Type=\"System.Boolean\">true</Property>\r\n");
    this.xml.append("      </Properties>\r\n");
    this.xml.append("      <AccessControlList>\r\n");
    this.xml.append(
        "        <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
    this.xml.append("          <Right BdcRight=\"Edit\" />\r\n");
    this.xml.append("          <Right BdcRight=\"Execute\" />\r\n");
    this.xml.append("          <Right BdcRight=\"SelectableInClients\" />\r\n");
    this.xml.append("          <Right BdcRight=\"SetPermissions\" />\r\n");
    this.xml.append("        </AccessControlEntry>\r\n");
    this.xml.append("      </AccessControlList>\r\n");
    this.xml.append("      <LobSystemInstances>\r\n");
    // The instance name is the app name and the title joined by one space, for example `Sales
    // Orders`.
    this.xml.append("        <LobSystemInstance Name=\"" + appName + " " + cname + "\"> \r\n");
    this.xml.append("         <Properties>\r\n");
    // Both SSO properties appear only together, and only when `targetapplicationid` was given. The
    // provider line is a fixed literal.
    if (settings.containsKey(ssoAppId)) {
      this.xml.append("          <Property Name=\"SsoApplicationId\" Type=\"System.String\">"
          + escapeXml(settings.get(ssoAppId)) + "</Property>\r\n");
      this.xml.append(
          "          <Property Name=\"SsoProviderImplementation\" Type=\"System.String\">Microsoft.Office.SecureStoreService.Server.SecureStoreProvider, Microsoft.Office.SecureStoreService, Version=15.0.0.0, Culture=neutral, PublicKeyToken=71e9bce111e9429c</Property>\r\n");
    }
    this.xml.append(
        "          <Property Name=\"ODataServiceUrl\" Type=\"System.String\">" + odatalink + "</Property>\r\n");
    if (settings.containsKey(authMode))
      this.xml.append(
          "          <Property Name=\"ODataServiceAuthenticationMode\" Type=\"System.String\">"
              + escapeXml(settings.get(authMode)) + "</Property>\r\n");
    else
      this.xml.append(
          "          <Property Name=\"ODataServiceAuthenticationMode\" Type=\"System.String\">PassThrough</Property>\r\n");
    this.xml.append(
        "          <Property Name=\"ODataFormat\" Type=\"System.String\">application/atom+xml</Property>\r\n");
    this.xml.append(
        "          <Property Name=\"HttpHeaderSetAcceptLanguage\" Type=\"System.Boolean\">true</Property>\r\n");
    this.xml.append(
        "          <Property Name=\"AllowInsecureTokenExchange\" Type=\"System.Boolean\">true</Property>\r\n");
    this.xml.append("         </Properties>\r\n");
    this.xml.append("        </LobSystemInstance>\r\n");
    this.xml.append("      </LobSystemInstances>\r\n");
    this.xml.append("      <Entities>\r\n");
    // `EstimatedInstanceCount` and `Version` are fixed literals and do not depend on the table.
    this.xml.append("        <Entity Name=\"" + cname + "\" DefaultDisplayName=\"" + cname + "\" Namespace=\""
        + appName + " OData Schema\" Version=\"1.0.0.0\" EstimatedInstanceCount=\"2000\">\r\n");
    this.xml.append("          <Properties>\r\n");
    this.xml.append(
        "            <Property Name=\"ExcludeFromOfflineClientForList\" Type=\"System.String\">false</Property>\r\n");
    this.xml.append("          </Properties>\r\n");
    this.xml.append("          <AccessControlList>\r\n");
    this.xml.append(
        "            <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
    this.xml.append("              <Right BdcRight=\"Edit\" />\r\n");
    this.xml.append("              <Right BdcRight=\"Execute\" />\r\n");
    this.xml.append("              <Right BdcRight=\"SelectableInClients\" />\r\n");
    this.xml.append("              <Right BdcRight=\"SetPermissions\" />\r\n");
    this.xml.append("            </AccessControlEntry>\r\n");
    this.xml.append("          </AccessControlList>\r\n");
    
    try {
      // Key columns are collected before any writer runs, because `writeCreate`,
      // `writeReadSpecific`, `writeUpdate` and `writeDelete` all read `keyColumns`. Two key
      // columns with the same name collapse into one entry, and the later one wins.
      for (int i = 0; i < entityType.columns.size(); i++) {
        ProjectItem col = (ProjectItem) entityType.columns.elementAt(i);
        if (col.isKey)
          keyColumns.put(col.name, col);
      }
      
      // The call order matches the element nesting. `writeCreate` writes `<Identifiers>` and opens
      // `<Methods>`, and `writeDelete` closes the document, so reordering or dropping a call
      // produces unbalanced XML.
      writeCreate();
      writeReadSpecific();
      
      writeReadAll();
      writeUpdate();
      writeDelete();
      
      // The response is written only after the whole model has been buffered, so a failure in any
      // writer leaves nothing partial on the output.
      flushResponse(context);
    } catch (final CacheException e) {
      handleError(context, e);
    }
    
  }
  
  // Returns the first path segment after the base path that starts with '@', without the '@'.
  private String extractAppName(final ServerRequest request) {
    String appName = null;
    String path = request.getPath();
    // The request path must begin with the base path, because its length is simply cut off the
    // front.
    String uripath = path.substring(request.getBasePath().length());
    // A remainder of length 0 or 1, such as `/`, cannot hold an `@name` segment, so null is
    // returned.
    if (uripath.length() > 1) {
      String[] token = uripath.split("/");
      
      for (String t : token) {
        // A bare `@` segment is skipped. `/api.rsc/@sales/Orders` yields `sales`.
        if (t.startsWith("@") && t.length() > 1) {
          appName = t.substring(1);
          break;
        }
      }
    }
    
    return appName;
  }
  
  /**
   * Replaces the five XML special characters with entities, so a value can sit in double-quoted
   * attributes or in element text. `A&B "x"` becomes `A&amp;B &quot;x&quot;`. null is returned as
   * null.
   */
  private static String escapeXml(final String value) {
    if (value == null)
      return null;
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
  
  private void parseSettings(String config) {
    // Entries are separated by commas, so a value cannot itself contain a comma.
    String[] apps = CacheStrings.split(config, true, ",");
    for (int i = 0; i < apps.length; i++) {
      // The split happens at the last colon. `AuthMode:Windows` gives key `AuthMode` and value
      // `Windows`, and `a:b:c` gives key `a:b` and value `c`.
      int commaIndex = apps[i].lastIndexOf(":");
      String key = apps[i].substring(0, Math.max(commaIndex, 0));
      String value = apps[i].substring(commaIndex + 1);
      // An entry with an empty key or value, or without a colon ("true"), is skipped and never stored.
      if (CacheStrings.isNullOrEmpty(key) || CacheStrings.isNullOrEmpty(value))
        continue;
      // Keys are lowercased so lookups ignore case; values keep their case. A repeated key keeps
      // its last value.
      settings.put(key.toLowerCase(), value);
    }
  }
  
  /**
   * Intentionally stores nothing; `generate` reads params from the context instead.
   */
  @Override
  public void setParams(final RenderContext context, final ItemSlot params) throws CacheException {
    
  }
  
  /**
   * Writes the Finder method, which returns every row. It takes a `$top` limit parameter and, when
   * a comparison column is configured, an extra `$filter` parameter. The `@...` placeholders in
   * the URL line up with the parameter names declared below.
   */
  private void writeReadAll() throws CacheException {
    
    // For table `Order`, the collection is `Orders`, the limit parameter is `LimitOrders` and the
    // URL path is `Order?$top=@LimitOrders`.
    final String collName = tableName + "s";
    final String limitParamName = "Limit" + collName;
    String urlpath = tableName + "?$top=@Limit" + collName;
    String top = "500";
    
    String comparisonColumn = "comparisoncolumn";
    String comparisonOperation = "comparisonoperation";
    String comparisonValue = "comparisonvalue";
    
    String comparisonOp = "";
    String compareCol = "";
    String comparisonVal = "";
    boolean hasComparison = false;
    
    // The default row limit is 500. `odata:limit` replaces it and ends up as the `DefaultValue` of
    // the limit parameter.
    if (!CacheStrings.isNullOrEmpty(this.params.getValue("odata:limit")))
      top = escapeXml(this.params.getValue("odata:limit"));
      
    if (settings.containsKey(comparisonValue))
      comparisonVal = escapeXml(settings.get(comparisonValue));
      
    // A comparison column without an operation throws. `generate` catches that error, so the
    // client gets the error line instead of a model.
    if (settings.containsKey(comparisonColumn)) {
      if (!settings.containsKey(comparisonOperation))
        throw new CacheException("GetSharePointSchema", "ComparisonOperation is required.");
      comparisonOp = settings.get(comparisonOperation);
      compareCol = escapeXml(settings.get(comparisonColumn));
      
      // The ampersand is written already escaped, because `urlpath` goes into element text without
      // passing through `escapeXml`.
      urlpath = urlpath + "&amp;$filter=@Comparison";
      hasComparison = true;
    }
    
    this.xml.append("            <Method Name=\"ReadAll").append(tableName)
        .append("\" DefaultDisplayName=\"Read All ").append(tableName).append("\" IsStatic=\"false\">\r\n");
    this.xml.append("              <Properties>\r\n");
    this.xml.append("                <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/").append(urlpath)
        .append("</Property>\r\n");
    this.xml.append("              </Properties>\r\n");
    this.xml.append("              <AccessControlList>\r\n");
    this.xml.append(
        "                <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
    this.xml.append("                  <Right BdcRight=\"Edit\" />\r\n");
    this.xml.append("                  <Right BdcRight=\"Execute\" />\r\n");
    this.xml.append("                  <Right BdcRight=\"SelectableInClients\" />\r\n");
    this.xml.append("                  <Right BdcRight=\"SetPermissions\" />\r\n");
    this.xml.append("                </AccessControlEntry>\r\n");
    this.xml.append("              </AccessControlList>\r\n");
    this.xml.append("              <FilterDescriptors>\r\n");
    this.xml.append(
        "                <FilterDescriptor Name=\"LimitFilter\" DefaultDisplayName=\"LimitFilter\" Type=\"Limit\"/>\r\n");
    // This opens the comparison `FilterDescriptor`, and the next block closes it. Both are guarded
    // by the same flag, so they must stay paired.
    if (hasComparison)
      this.xml.append(
          "                <FilterDescriptor Name=\"ComparisonFilter\" DefaultDisplayName=\"ComparisonFilter\" Type=\"Comparison\" FilterField=\""
              + compareCol + "\">\r\n");
    if (hasComparison) {
      this.xml.append("                  <Properties>\r\n");
      
      // The `Comparator` property is always `Equals`; the chosen operator only affects the
      // `ODataFilterUrl` text below.
      this.xml.append(
          "                    <Property Name=\"Comparator\" Type=\"System.String\">Equals</Property>\r\n");
      this.xml.append("                  </Properties>\r\n");
      this.xml.append("                </FilterDescriptor>\r\n");
    }
    
    this.xml.append("              </FilterDescriptors>\r\n");
    this.xml.append("              <Parameters>\r\n");
    this.xml.append("                <Parameter Name=\"@" + limitParamName + "\" Direction=\"In\">\r\n");
    this.xml.append("                  <TypeDescriptor Name=\"" + limitParamName + "\" DefaultDisplayName=\""
        + limitParamName + "\" TypeName=\"System.Int32\" AssociatedFilter=\"LimitFilter\">\r\n");
    this.xml.append("                    <Properties>\r\n");
    this.xml.append(
        "                      <Property Name=\"LogicalOperatorWithPrevious\" Type=\"System.String\">None</Property>\r\n");
    this.xml.append("                      <Property Name=\"Order\" Type=\"System.String\">0</Property>\r\n");
    this.xml.append("                    </Properties>\r\n");
    this.xml.append("                    <DefaultValues>\r\n");
    this.xml.append("                      <DefaultValue MethodInstanceName=\"ReadAll" + tableName
        + "\" Type=\"System.Int32\">" + top + "</DefaultValue>\r\n");
    this.xml.append("                    </DefaultValues>\r\n");
    this.xml.append("                  </TypeDescriptor>\r\n");
    this.xml.append("                </Parameter>\r\n");
    
    if (hasComparison) {
      this.xml.append("                <Parameter Name=\"@Comparison\" Direction=\"In\">\r\n");
      this.xml.append(
          "                  <TypeDescriptor Name=\"Comparison\" DefaultDisplayName=\"Comparison\" TypeName=\"System.String\" AssociatedFilter=\"ComparisonFilter\">\r\n");
      this.xml.append("                    <Properties>\r\n");
      // Symbols map to OData operators: `=` to eq, `!=` to ne, `>` to gt, `>=` to ge, `<` to lt
      // and `<=` to le. Anything else falls back to eq. Column `Status` with `!=` yields `Status
      // ne '@Comparison'`.
      if (comparisonOp.equals("="))
        this.xml.append(
            "                      <Property Name=\"ODataFilterUrl\" Type=\"System.String\">" + compareCol
                + " eq '@Comparison'</Property>\r\n");
      else if (comparisonOp.equals("!="))
        this.xml.append(
            "                      <Property Name=\"ODataFilterUrl\" Type=\"System.String\">" + compareCol
                + " ne '@Comparison'</Property>\r\n");
      else if (comparisonOp.equals(">"))
        this.xml.append(
            "                      <Property Name=\"ODataFilterUrl\" Type=\"System.String\">" + compareCol
                + " gt '@Comparison'</Property>\r\n");
      else if (comparisonOp.equals(">="))
        this.xml.append(
            "                      <Property Name=\"ODataFilterUrl\" Type=\"System.String\">" + compareCol
                + " ge '@Comparison'</Property>\r\n");
      else if (comparisonOp.equals("<"))
        this.xml.append(
            "                      <Property Name=\"ODataFilterUrl\" Type=\"System.String\">" + compareCol
                + " lt '@Comparison'</Property>\r\n");
      else if (comparisonOp.equals("<="))
        this.xml.append(
            "                      <Property Name=\"ODataFilterUrl\" Type=\"System.String\">" + compareCol
                + " le '@Comparison'</Property>\r\n");
      else
        this.xml.append(
            "                      <Property Name=\"ODataFilterUrl\" Type=\"System.String\">" + compareCol
                + " eq '@Comparison'</Property>\r\n");
      this.xml.append(
          "                      <Property Name=\"LogicalOperatorWithPrevious\" Type=\"System.String\">And</Property>\r\n");
      this.xml.append("                      <Property Name=\"Order\" Type=\"System.String\">0</Property>\r\n");
      this.xml.append("                    </Properties>\r\n");
      this.xml.append("                    <DefaultValues>\r\n");
      // `comparisonvalue` is used only here, so it has no effect unless a comparison column is
      // also set.
      this.xml.append("                      <DefaultValue MethodInstanceName=\"ReadAll" + tableName
          + "\" Type=\"System.String\">" + comparisonVal + "</DefaultValue>\r\n");
      this.xml.append("                    </DefaultValues>\r\n");
      this.xml.append("                  </TypeDescriptor>\r\n");
      this.xml.append("                </Parameter>\r\n");
    }
    
    // The return value is a collection named after `collName`. Each element is a `DynamicType`
    // with one descriptor per column.
    this.xml
        .append("                <Parameter Name=\"@").append(collName).append("\" Direction=\"Return\">\r\n");
    this.xml.append("                  <TypeDescriptor Name=\"").append(collName).append("\" DefaultDisplayName=\"")
        .append(collName)
        .append("\" TypeName=\"Microsoft.BusinessData.Runtime.IDynamicTypeEnumerator\"  IsCollection=\"true\">\r\n");
    this.xml.append("                    <TypeDescriptors>\r\n");
    this.xml.append("                      <TypeDescriptor Name=\"").append(tableName)
        .append("\" DefaultDisplayName=\"").append(tableName)
        .append("\" TypeName=\"Microsoft.BusinessData.Runtime.DynamicType\">\r\n");
    this.xml.append("                        <TypeDescriptors>\r\n");
    
    writeTypeDescriptors();
    
    this.xml.append("                        </TypeDescriptors>\r\n");
    this.xml.append("                      </TypeDescriptor>\r\n");
    this.xml.append("                    </TypeDescriptors>\r\n");
    this.xml.append("                  </TypeDescriptor>\r\n");
    this.xml.append("                </Parameter>\r\n");
    this.xml.append("              </Parameters>\r\n");
    this.xml.append("              <MethodInstances>\r\n");
    // `Default="true"` marks this Finder as the default one. Its return path must match the
    // collection descriptor name written above.
    this.xml.append("                <MethodInstance Name=\"ReadAll").append(tableName)
        .append("\" Type=\"Finder\" Default=\"true\" ReturnParameterName=\"@")
        .append(collName).append("\" ReturnTypeDescriptorPath=\"").append(collName)
        .append("\">\r\n");
    this.xml.append("                  <AccessControlList>\r\n");
    this.xml.append(
        "                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
    this.xml.append("                      <Right BdcRight=\"Edit\" />\r\n");
    this.xml.append("                      <Right BdcRight=\"Execute\" />\r\n");
    this.xml.append("                      <Right BdcRight=\"SelectableInClients\" />\r\n");
    this.xml.append("                      <Right BdcRight=\"SetPermissions\" />\r\n");
    this.xml.append("                    </AccessControlEntry>\r\n");
    this.xml.append("                  </AccessControlList>\r\n");
    this.xml.append("                </MethodInstance>\r\n");
    this.xml.append("              </MethodInstances>\r\n");
    this.xml.append("            </Method>\r\n");
  }
  
  /**
   * Writes the Deleter method and then closes the whole document, so it has to be the last writer
   * called.
   */
  private void writeDelete() throws CacheException {
    this.xml.append("            <Method Name=\"Delete").append(tableName)
        .append("\" DefaultDisplayName=\"Delete ").append(tableName).append("\" IsStatic=\"false\">\r\n");
    this.xml.append("              <Properties>\r\n");
    
    // The entity URL lists every key as `name='@name'`, joined with `, `. Keys `Id` and `Region`
    // give `/Order(Id='@Id', Region='@Region')`. With no key columns the URL is `/Order()`.
    String pkey = "";
    Enumeration keys = keyColumns.keys();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      if (pkey.length() > 0)
        pkey = pkey + ", ";
      pkey = pkey + key + "='@" + key + "'";
    }
    this.xml.append("                <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/")
        .append(tableName).append("(" + pkey + ")</Property>\r\n");
    this.xml.append("              </Properties>\r\n");
    this.xml.append("              <AccessControlList>\r\n");
    this.xml.append(
        "                <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
    this.xml.append("                  <Right BdcRight=\"Edit\" />\r\n");
    this.xml.append("                  <Right BdcRight=\"Execute\" />\r\n");
    this.xml.append("                  <Right BdcRight=\"SelectableInClients\" />\r\n");
    this.xml.append("                  <Right BdcRight=\"SetPermissions\" />\r\n");
    this.xml.append("                </AccessControlEntry>\r\n");
    this.xml.append("              </AccessControlList>\r\n");
    this.xml.append("              <Parameters>\r\n");
    
    // One input parameter per key column, named with `@` so it matches the placeholders in the
    // URL. No other columns are passed.
    Enumeration ckeys = keyColumns.keys();
    while (ckeys.hasMoreElements()) {
      String key = (String) ckeys.nextElement();
      this.xml.append("                <Parameter Name=\"@" + key + "\" Direction=\"In\">\r\n");
      this.xml
          .append("                  <TypeDescriptor Name=\"" + key + "\" DefaultDisplayName=\"" + key
              + "\" TypeName=\"" + toDotNetType((ProjectItem) keyColumns.get(key))
              + "\" IdentifierName=\"" + key + "\" />\r\n");
      this.xml.append("                </Parameter>\r\n");
    }
    this.xml.append("              </Parameters>\r\n");
    this.xml.append("              <MethodInstances>\r\n");
    this.xml.append("                <MethodInstance Name=\"Delete").append(tableName).append("\" Type=\"Deleter\">\r\n");
    this.xml.append("                  <AccessControlList>\r\n");
    this.xml.append(
        "                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
    this.xml.append("                      <Right BdcRight=\"Edit\" />\r\n");
    this.xml.append("                      <Right BdcRight=\"Execute\" />\r\n");
    this.xml.append("                      <Right BdcRight=\"SelectableInClients\" />\r\n");
    this.xml.append("                      <Right BdcRight=\"SetPermissions\" />\r\n");
    this.xml.append("                    </AccessControlEntry>\r\n");
    this.xml.append("                  </AccessControlList>\r\n");
    this.xml.append("                </MethodInstance>\r\n");
    this.xml.append("              </MethodInstances>\r\n");
    this.xml.append("            </Method>\r\n");
    
    // These closing tags match the elements opened in `generate` and in `writeCreate`.
    this.xml.append("          </Methods>\r\n");
    this.xml.append("        </Entity>\r\n");
    this.xml.append("      </Entities>\r\n");
    this.xml.append("    </LobSystem>\r\n");
    this.xml.append("  </LobSystems>\r\n");
    this.xml.append("</Model>\r\n");
  }
  
  /**
   * Writes the Updater method. It uses the same key-addressed URL as Delete and takes every column
   * as input, with no return parameter.
   */
  private void writeUpdate() throws CacheException {
    // This string is used as an attribute name, so each parameter carries `UpdaterField="true"`.
    final String methodName = "UpdaterField";
    this.xml.append("            <Method Name=\"Update").append(tableName)
        .append("\" DefaultDisplayName=\"Update ").append(tableName).append("\" IsStatic=\"false\">\r\n");
    this.xml.append("              <Properties>\r\n");
    
    String pkey = "";
    Enumeration keys = keyColumns.keys();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      if (pkey.length() > 0)
        pkey = pkey + ", ";
      pkey = pkey + key + "='@" + key + "'";
    }
    this.xml.append("                <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/")
        .append(tableName).append("(" + pkey + ")</Property>\r\n");
    this.xml.append("              </Properties>\r\n");
    this.xml.append("              <AccessControlList>\r\n");
    this.xml.append(
        "                <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
    this.xml.append("                  <Right BdcRight=\"Edit\" />\r\n");
    this.xml.append("                  <Right BdcRight=\"Execute\" />\r\n");
    this.xml.append("                  <Right BdcRight=\"SelectableInClients\" />\r\n");
    this.xml.append("                  <Right BdcRight=\"SetPermissions\" />\r\n");
    this.xml.append("                </AccessControlEntry>\r\n");
    this.xml.append("              </AccessControlList>\r\n");
    this.xml.append("              <Parameters>\r\n");
    
    // Every column becomes an input parameter, key columns included, and the key columns carry
    // `IdentifierName`.
    writeParameters(methodName);
    this.xml.append("              </Parameters>\r\n");
    this.xml.append("              <MethodInstances>\r\n");
    this.xml.append("                <MethodInstance Name=\"Update").append(tableName)
        .append("\" Type=\"Updater\">\r\n");
    this.xml.append("                  <AccessControlList>\r\n");
    this.xml.append(
        "                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
    this.xml.append("                      <Right BdcRight=\"Edit\" />\r\n");
    this.xml.append("                      <Right BdcRight=\"Execute\" />\r\n");
    this.xml.append("                      <Right BdcRight=\"SelectableInClients\" />\r\n");
    this.xml.append("                      <Right BdcRight=\"SetPermissions\" />\r\n");
    this.xml.append("                    </AccessControlEntry>\r\n");
    this.xml.append("                  </AccessControlList>\r\n");
    this.xml.append("                </MethodInstance>\r\n");
    this.xml.append("              </MethodInstances>\r\n");
    this.xml.append("            </Method>\r\n");
  }
  
  /**
   * Writes the SpecificFinder, which fetches one row by its key values and returns it with all
   * columns.
   */
  private void writeReadSpecific() throws CacheException {
    this.xml.append("            <Method Name=\"ReadSpecific").append(tableName)
        .append("\" DefaultDisplayName=\"Read Specific ").append(tableName).append("\" IsStatic=\"false\">\r\n");
    
    String pkey = "";
    Enumeration keys = keyColumns.keys();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      if (pkey.length() > 0)
        pkey = pkey + ", ";
      pkey = pkey + key + "='@" + key + "'";
    }
    this.xml.append("              <Properties>\r\n");
    this.xml.append("                <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/")
        .append(tableName).append("(" + pkey + ")</Property>\r\n");
    this.xml.append("              </Properties>\r\n");
    this.xml.append("              <AccessControlList>\r\n");
    this.xml.append(
        "                <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
    this.xml.append("                  <Right BdcRight=\"Edit\" />\r\n");
    this.xml.append("                  <Right BdcRight=\"Execute\" />\r\n");
    this.xml.append("                  <Right BdcRight=\"SelectableInClients\" />\r\n");
    this.xml.append("                  <Right BdcRight=\"SetPermissions\" />\r\n");
    this.xml.append("                </AccessControlEntry>\r\n");
    this.xml.append("              </AccessControlList>\r\n");
    this.xml.append("              <Parameters>\r\n");
    
    // Only key columns are inputs, and their `@name` matches the `'@name'` placeholders built into
    // `pkey` above.
    Enumeration ckeys = keyColumns.keys();
    while (ckeys.hasMoreElements()) {
      String key = (String) ckeys.nextElement();
      this.xml.append("                <Parameter Name=\"@" + key + "\" Direction=\"In\">\r\n");
      this.xml
          .append("                  <TypeDescriptor Name=\"" + key + "\" DefaultDisplayName=\"" + key
              + "\" TypeName=\"" + toDotNetType((ProjectItem) keyColumns.get(key))
              + "\" IdentifierName=\"" + key + "\"/>\r\n");
      this.xml.append("                </Parameter>\r\n");
    }
    
    this.xml
        .append("                <Parameter Name=\"@").append(tableName).append("\" Direction=\"Return\">\r\n");
    this.xml.append("                  <TypeDescriptor Name=\"").append(tableName)
        .append("\" DefaultDisplayName=\"").append(tableName)
        .append("\" TypeName=\"Microsoft.BusinessData.Runtime.DynamicType\">\r\n");
    this.xml.append("                    <TypeDescriptors>\r\n");
    
    // The returned row lists every column. Date columns get UTC normalization, and key columns are
    // marked read-only.
    writeTypeDescriptors();
    
    this.xml.append("                    </TypeDescriptors>\r\n");
    this.xml.append("                  </TypeDescriptor>\r\n");
    this.xml.append("                </Parameter>\r\n");
    this.xml.append("              </Parameters>\r\n");
    this.xml.append("              <MethodInstances>\r\n");
    this.xml.append("                <MethodInstance Name=\"ReadSpecific").append(tableName)
        .append("\" Type=\"SpecificFinder\" Default=\"true\" ReturnParameterName=\"@").append(tableName)
        .append("\" ReturnTypeDescriptorPath=\"").append(tableName).append("\">\r\n");
    this.xml.append("                  <AccessControlList>\r\n");
    this.xml.append(
        "                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
    this.xml.append("                      <Right BdcRight=\"Edit\" />\r\n");
    this.xml.append("                      <Right BdcRight=\"Execute\" />\r\n");
    this.xml.append("                      <Right BdcRight=\"SelectableInClients\" />\r\n");
    this.xml.append("                      <Right BdcRight=\"SetPermissions\" />\r\n");
    this.xml.append("                    </AccessControlEntry>\r\n");
    this.xml.append("                  </AccessControlList>\r\n");
    this.xml.append("                </MethodInstance>\r\n");
    this.xml.append("              </MethodInstances>\r\n");
    this.xml.append("            </Method>\r\n");
  }
  
  /**
   * Writes the entity identifiers, opens `<Methods>` and then writes the Creator method.
   * `generate` must call it first among the writers.
   */
  private void writeCreate() throws CacheException {
    final String methodName = "Create" + tableName;
    final String methodField = "CreatorField";
    this.xml.append("          <Identifiers>\r\n");
    Enumeration keys = keyColumns.keys();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      this.xml.append("            <Identifier Name=\"" + key + "\" TypeName=\""
          + toDotNetType((ProjectItem) keyColumns.get(key)) + "\" />\r\n");
    }
    this.xml.append("          </Identifiers>\r\n");
    this.xml.append("          <Methods>\r\n");
    this.xml.append("            <Method Name=\"Create").append(tableName)
        .append("\" DefaultDisplayName=\"Create ").append(tableName).append("\" IsStatic=\"false\">\r\n");
    this.xml.append("              <Properties>\r\n");
    // Create posts to the plain collection URL, such as `/Order`, with no key in the path.
    this.xml.append("                <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/")
        .append(tableName).append("</Property>\r\n");
    this.xml.append("              </Properties>\r\n");
    this.xml.append("              <AccessControlList>\r\n");
    this.xml.append(
        "                <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
    this.xml.append("                  <Right BdcRight=\"Edit\" />\r\n");
    this.xml.append("                  <Right BdcRight=\"Execute\" />\r\n");
    this.xml.append("                  <Right BdcRight=\"SelectableInClients\" />\r\n");
    this.xml.append("                  <Right BdcRight=\"SetPermissions\" />\r\n");
    this.xml.append("                </AccessControlEntry>\r\n");
    this.xml.append("              </AccessControlList>\r\n");
    this.xml.append("              <Parameters>\r\n");
    
    // Every column is an input flagged `CreatorField="true"`.
    writeParameters(methodField);
    // The created row is returned under the name `@Create` plus the table name, and the
    // `MethodInstance` below points its return path at that same name.
    this.xml.append("                <Parameter Name=\"@").append(methodName).append("\" Direction=\"Return\">\r\n");
    this.xml.append("                  <TypeDescriptor Name=\"").append(methodName)
        .append("\" DefaultDisplayName=\"").append(methodName)
        .append("\" TypeName=\"Microsoft.BusinessData.Runtime.DynamicType\">\r\n");
    this.xml.append("                    <TypeDescriptors>\r\n");
    
    writeTypeDescriptors();
    
    this.xml.append("                    </TypeDescriptors>\r\n");
    this.xml.append("                  </TypeDescriptor>\r\n");
    this.xml.append("                </Parameter>\r\n");
    this.xml.append("              </Parameters>\r\n");
    this.xml.append("              <MethodInstances>\r\n");
    this.xml.append("                <MethodInstance Name=\"").append(methodName)
        .append("\" Type=\"Creator\" ReturnParameterName=\"@").append(methodName)
        .append("\" ReturnTypeDescriptorPath=\"").append(methodName).append("\">\r\n");
    this.xml.append("                  <AccessControlList>\r\n");
    this.xml.append(
        "                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n");
    this.xml.append("                      <Right BdcRight=\"Edit\" />\r\n");
    this.xml.append("                      <Right BdcRight=\"Execute\" />\r\n");
    this.xml.append("                      <Right BdcRight=\"SelectableInClients\" />\r\n");
    this.xml.append("                      <Right BdcRight=\"SetPermissions\" />\r\n");
    this.xml.append("                    </AccessControlEntry>\r\n");
    this.xml.append("                  </AccessControlList>\r\n");
    this.xml.append("                </MethodInstance>\r\n");
    this.xml.append("              </MethodInstances>\r\n");
    this.xml.append("            </Method>\r\n");
  }
  
  /**
   * Writes one input parameter for each column, in column order. `methodField` becomes an
   * attribute set to true on each descriptor, for example `CreatorField="true"`.
   */
  private void writeParameters(final String methodField) {
    for (int i = 0; i < entityType.columns.size(); i++) {
      ProjectItem item = (ProjectItem) entityType.columns.get(i);
      String dType = toDotNetType(item);
      
      this.xml.append("                <Parameter Name=\"@").append(item.name).append("\" Direction=\"In\">\r\n");
      // The `IdentifierName` attribute is added only for key columns, so the model can tell which
      // inputs identify the row.
      this.xml.append("                  <TypeDescriptor Name=\"").append(item.name)
          .append("\" DefaultDisplayName=\"").append(item.name).append("\" TypeName=\"").append(dType)
          .append("\" ").append(item.isKey ? "IdentifierName=\"" + item.name + "\" " : "")
          .append(methodField).append("=\"true\">\r\n");
      if (item.type.equals("datetime") || item.type.equals("data")) {
        this.xml.append("                    <Interpretation>\r\n");
        this.xml.append("                      <NormalizeDateTime LobDateTimeMode=\"UTC\"/>\r\n");
        this.xml.append("                    </Interpretation>\r\n");
      }
      this.xml.append("                  </TypeDescriptor>\r\n");
      this.xml.append("                </Parameter>\r\n");
    }
  }
  
  /**
   * Writes one field descriptor per column for the returned row types. ReadAll, ReadSpecific and
   * Create all use it, so the indentation is fixed and does not follow the nesting depth.
   */
  private void writeTypeDescriptors() {
    for (int i = 0; i < entityType.columns.size(); i++) {
      
      ProjectItem item = (ProjectItem) entityType.columns.get(i);
      String dType = toDotNetType(item);
      
      // Date columns get only the UTC interpretation, with no `IdentifierName` or `ReadOnly`, even
      // when they are keys.
      if (item.type.equals("datetime") || item.type.equals("data")) {
        this.xml.append("                      <TypeDescriptor Name=\"").append(item.name).append("\"")
            .append(" DefaultDisplayName=\"").append(item.name).append("\" TypeName=\"").append(dType)
            .append("\">\r\n");
        this.xml.append("                        <Interpretation>\r\n");
        this.xml.append("                          <NormalizeDateTime LobDateTimeMode=\"UTC\"/>\r\n");
        this.xml.append("                        </Interpretation>\r\n");
        this.xml.append("                      </TypeDescriptor>\r\n");
      } else {
        // A non-date key column is tied to its identifier and marked read-only, so the key is not
        // edited through the model.
        if (item.isKey) {
          this.xml.append("                      <TypeDescriptor Name=\"").append(item.name)
              .append("\" DefaultDisplayName=\"").append(item.name).append("\" TypeName=\"").append(dType)
              .append("\" IdentifierName=\"").append(item.name).append("\" ReadOnly=\"true\"")
              .append(" ></TypeDescriptor>\r\n");
        } else
          this.xml.append("                      <TypeDescriptor Name=\"").append(item.name)
              .append("\" DefaultDisplayName=\"").append(item.name).append("\" TypeName=\"").append(dType)
              .append("\"></TypeDescriptor>\r\n");
      }
    }
  }
  
  /**
   * Encodes the buffer with `Codec.toBytes` and writes and flushes it when an output stream
   * exists. The buffer is reset afterwards, even when there was no stream.
   */
  private void flushResponse(final RenderContext context) throws CacheException {
    try {
      byte[] bytes = Codec.toBytes(xml.toString());
      
      // With no output stream, the text is discarded silently rather than raising an error.
      if ((context.out != null)) {
        context.out.write(bytes);
        context.out.flush();
      }
      xml = new StringBuffer();
    } catch (Exception ex) {
      throw new CacheException("rsb:console_repsonse",
          "Unable to write ect to the response.The write failed because of the following error."
              + ExceptionFormatter.format(ex));
    }
  }
  
  /**
   * Maps a column type name, in any case, to a .NET type name: `int` and `integer` map to
   * `System.Int32`, `boolean` to `System.Boolean`, `double` to `System.Double`, and `datetime` and
   * `data` to `System.DateTime`. Any other non-empty name maps to `System.String`.
   */
  private String toDotNetType(final ProjectItem col) {
    String type = col.type;
    // A null or empty type is not mapped and is passed on unchanged to the nullable check below.
    if (!CacheStrings.isNullOrEmpty(type)) {
      type = type.toLowerCase();
      if (type.equals("int") || (type.equals("integer")))
        type = "System.Int32";
      else if (type.equals("boolean"))
        type = "System.Boolean";
      else if (type.equals("double"))
        type = "System.Double";
      else if (type.equals("datetime") || type.equals("data"))
        type = "System.DateTime";
      else
        type = "System.String";
    }
    
    // Nullable non-key columns whose .NET type is not System.String are wrapped in the .NET generic
    // form. A nullable int becomes "System.Nullable`1[System.Int32]".
    if (!col.isKey && col.isNullable && !type.equals("System.String"))
      type = "System.Nullable`1[" + type + "]";
      
    return type;
  }
  
}
