/*
 * Answers an OData-style request by mapping entity sets to scripts and running them. execute
 * merges request info, action attributes and $-prefixed query options into one parameter item,
 * then chooses JSON or Atom from the Accept header and $format. From the path it serves one of
 * three things: a service document listing rsd tables, rsb actions and rse events; a $metadata or
 * $swagger description; or a table or action call, routed by HTTP method to executeAction,
 * writeItemResponse or sendToSharePoint. TableInfo collects the rows that rsbGetInfo emits for a
 * script. Every request fills a log item that is handed to appSetAPIRequestLogs in the finally
 * block.
 */
package SelteVia;

import java.util.Enumeration;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class ODataRequestHandler
  implements ActionInterface
{
  @Override
  public String getInfo()
  {
    // Declares the inputs and their defaults. ds:operation# and ds:name# are paired by index,
    // which collectOperations and resolveTablePath rely on.
    return "<rsb:info desc='Sets the data model for the entities as EDM enabling ADO.NET data services operations (ODATA).'><ns prefix='rsb' name='http://www.fennox.example/ns?RsbOps/v2/'/><input name=odata:path desc='The request path info which is available from the Fennox engine automatically when used within a web-server. e.g. db.rsd/Customers(&apos;John&apos;). It is used to interpret the operation requested.' default=''/><input name=odata:query desc='The request query info which is available from the Fennox engine when used within a web-server.' default=''/><input name=odata:postdata desc='The request postdata info which is available from the Fennox engine when used within a web-server.' default=''/><input name=odata:select desc='The OData select parameter.' /><input name=odata:filter desc='The OData filter parameter.'/><input name=odata:top desc='The OData top parameter.' /><input name=odata:skip desc='The OData skip parameter.' /><input name=ds:operation# desc='The name of a script or operation that should be modelled as a table.  If no operations are specified, all the scripts in the current folder will be exposed as tables.' /><input name=ds:name# desc='The name given to the table modelled by the operation specfified in operation. The names are required if operation is specified.' default='' /><input name=ds:serverpagingsize desc='The number of results to return per page of data retrieved from OData server.' default='0'/><input name=ds:defaultformat desc='The default OData format.' default='JSON' values='JSON,Atom'/><input name=ds:defaultversion desc='The default OData version.' default='4.0' values='2.0,3.0,4.0'/><input name=ds:username desc=''/></rsb:info>";
  }
  
  @Override
  public void execute(OperationContext op) throws SqlException
  {
    // The cast requires the operation context to be a ResponseAdapter.
    RenderContext context = ((ResponseAdapter)op).getRenderContext();
    ItemSlot log = context.getLogItem();
    // The status starts as FAILED so that any exit by exception is logged that way; only the three
    // success paths overwrite it.
    log.set("status", "FAILED");
    long start = System.currentTimeMillis();
    try
    {
      // The request info item is updated in place and serves as the parameter set for every later
      // step.
      ItemSlot params = buildRequestParams(context, op);
      String httpMethod = StringUtil2.nullToEmpty(params.getValue("data:httpmethod", true));
      log.set("method", StringUtil2.normalize(httpMethod));
      // info is null outside a hosted request, so the header, path-info and logging steps that use
      // it are all guarded.
      ConnectionInfo info = Environment.current() == null ? null : Environment.current().getConnection();
      if (info != null)
      {
        log.set("table", info.getTable());
        log.set("url", info.getUrl());
        log.set("remoteip", info.getRemoteIp());
        log.set("bytes", "" + info.getByteCount());
      }
      boolean isJson = false;
      // ds:defaultformat sets the default, which a non-empty Accept header then refines. An Accept
      // containing atom+xml forces Atom even when JSON is also listed, a JSON-only Accept forces
      // JSON, and an Accept with neither keeps the default.
      isJson = StringUtil2.equalsIgnoreCase(op.getAttribute("ds:defaultformat"), "json");
      if (info != null)
      {
        String accept = StringUtil2.nullToEmpty(info.getHeader("accept"));
        if (!StringUtil2.isEmpty(accept))
        {
          if (!accept.contains("application/atom+xml"))
          {
            if (accept.contains("application/json")) {
              isJson = true;
            }
          }
          else {
            isJson = false;
          }
        }
      }
      if (!RsbUtils.isEmpty(op.getAttribute("odata:query")))
      {
        String query = op.getAttribute("odata:query");
        params.set("odata:query", query);
        // Each "$name=value" pair becomes odata:name. For example, "$top=5&$format=json" sets
        // odata:top to 5 and odata:format to json. Pairs without a leading $ or without an "=" are
        // skipped, and values are URL-decoded.
        String[] vars = StringUtil2.split(query, true, "&", true);
        for (int i = 0; i < vars.length; i++)
        {
          String[] parts = StringUtil2.split(vars[i], false, "=", true);
          if ((parts != null) && (parts.length >= 2) && (!StringUtil2.isEmpty(parts[0])) && (parts[0].startsWith("$")))
          {
            String key = "odata:" + parts[0].substring(1);
            String value = RsbUtils.decodeUrlSegment(parts[1]);
            params.set(key, value);
          }
        }
      }
      // A $format option of odata:query counts here as odata:format.
      String format = params.getValue("odata:format", true);
      // An explicit format overrides the Accept header. Any value other than json or atom, in any
      // letter case, aborts the request.
      if (!RsbUtils.isEmpty(format))
      {
        format = format.toLowerCase();
        if (StringUtil2.equalsIgnoreCase(format, "atom"))
        {
          isJson = false;
        }
        else if (StringUtil2.equalsIgnoreCase(format, "json"))
        {
          isJson = true;
        }
        else
        {
          String msg = "Invalid $format query option - the only acceptable values are \"json\" and \"atom\".";
          throw new SqlException("dataservices", msg);
        }
      }
      // The namespace is the location of the script on top of the element stack; an empty location
      // falls back to a fixed name. It becomes the container name, and with "Schema" appended, the
      // schema name.
      String namespace = ((ScriptElement)context.getCurrentState().elementStack.peek()).getScript().location;
      if (StringUtil2.isEmpty(namespace)) {
        namespace = "FennoxDB";
      }
      // The path comes from the odata:path request parameter and falls back to the host's path
      // info.
      String relPath = params.getValue("odata:path", true);
      if ((RsbUtils.isEmpty(relPath)) && (info != null)) {
        relPath = info.getPathInfo();
      }
      params.set("odata:container", namespace);
      params.set("odata:schema", namespace + "Schema");
      if (!RsbUtils.isEmpty(op.getAttribute("odata:path"))) {
        params.set("odata:path", op.getAttribute("odata:path"));
      }
      if (!RsbUtils.isEmpty(relPath))
      {
        // Remove the first path segment that starts with '@'
        String alternatePath = null;
        for (String token : relPath.split("/")) {
          if ((token.startsWith("@")) && (token.length() > 1))
          {
            // For example, "/Customers/@alt" becomes "/Customers"; every occurrence of "/@alt" is
            // removed, but only the first @ segment is looked for.
            alternatePath = "/" + token;
            break;
          }
        }
        if (alternatePath != null) {
          relPath = relPath.replace(alternatePath, "");
        }
      }
      if (!RsbUtils.isEmpty(op.getAttribute("odata:postdata")))
      {
        // Posted data from the attribute is parsed into the _postdata slot, which executeAction
        // later merges into the action's input.
        ItemSlot item = context.obtainSlot("_postdata");
        String dataString = op.getAttribute("odata:postdata");
        RsbUtils.applyPostData(context, item, dataString, false);
      }
      // An empty path or "/" yields the service document. A template is chosen only if none is set
      // yet, and one item is pushed per table, action and event.
      if ((StringUtil2.isEmpty(relPath)) || (relPath.equals("/")))
      {
        if (context.getCurrentState().templateName == null) {
          context.getCurrentState().templateName = (isJson ? "dsdefault_json" : "dsdefault");
        }
        logOperationEntries(op, getRsdOperations(op), getRsbOperations(op), getRseOperations(op));
        
        log.set("status", "SUCCESS");
        return;
      }
      // Only the first segment, without its key predicate, names the entity set; for example,
      // "Customers('John')/Name" gives "Customers".
      String path = parseTablePath(relPath);
      String encodedPath = RsbUtils.encodeUrlSegment(relPath);
      
      String specialTemplate = null;
      // A $metadata segment anywhere in the path takes precedence over $swagger.
      if (encodedPath.indexOf("$metadata") > -1) {
        specialTemplate = "dsmetadata";
      } else if (encodedPath.indexOf("$swagger") > -1) {
        specialTemplate = "swagger";
      }
      if (specialTemplate != null)
      {
        if (context.getCurrentState().templateName == null) {
          context.getCurrentState().templateName = specialTemplate;
        }
        TreeMap<String, String> tableMap = new TreeMap();
        // A bare $metadata or any swagger request describes every rsd table. Otherwise only the
        // table named by the first segment is described, as in "Customers/$metadata".
        if ((path.equals("$metadata")) || (specialTemplate.equals("swagger")))
        {
          tableMap = getRsdOperations(op);
        }
        else
        {
          String table = resolveTablePath(op, path);
          tableMap.put(path, table);
        }
        writeTableEntries(op, namespace, tableMap, getRsbOperations(op));
        
        log.set("status", "SUCCESS");
        return;
      }
      String relTablePath = resolveTablePath(op, path);
      log.set("table", path);
      

      TableInfo ti = getTableInfo(op, relTablePath);
      // A script with the rsb extension is treated as an action, and the entity-set name from the
      // path stands as its table name.
      boolean isFunction = StringUtil2.equalsIgnoreCase(".rsb", StringUtil2.getExtension(relTablePath));
      
      String tableName = isFunction ? path : ti.tableName;
      

      params.set("odata:title", path);
      params.set("odata:connection", ti.connection);
      params.set("odata:table", tableName);
      params.set("odata:tablepath", relTablePath);
      params.set("odata:navigation", relPath);
      boolean hasKeyValues = false;
      ItemSlot keyValues = new ItemSlot("pathinfo_item");
      // A key predicate makes this a single-item query. Each named key that matches a column adds
      // that column's name to odata:key#. An unnamed key, stored as _defaultVALUE, adds the first
      // column whose isKey is "true" and ends the loop.
      hasKeyValues = RsbUtils.parseFunctionArgs(relPath, keyValues);
      if (hasKeyValues)
      {
        params.set("odata:itemquery", "true");
        if (ti.columns.size() > 0)
        {
          Vector keys = keyValues.getNames("*");
          for (int i = 0; i < keys.size(); i++)
          {
            String keyName = (String)keys.get(i);
            if (keyName.equals("_defaultVALUE"))
            {
              for (Enumeration e = StringUtil2.keys(ti.columns); e.hasMoreElements();)
              {
                ColumnInfo ci = (ColumnInfo)ti.columns.get(e.nextElement());
                if ((ci != null) && (StringUtil2.sameText(ci.isKey, "true")))
                {
                  params.append("odata:key#", ci.name);
                  break;
                }
              }
              break;
            }
            if (ti.columns.containsKey(StringUtil2.nullToEmpty(keyName))) {
              params.append("odata:key#", ((ColumnInfo)ti.columns.get(StringUtil2.nullToEmpty(keyName))).name);
            }
          }
        }
      }
      else
      {
        params.set("odata:itemquery", "false");
      }
      // The template follows the format and whether the target is an action, unless a template was
      // already set.
      if (context.getCurrentState().templateName == null) {
        if (isJson) {
          context.getCurrentState().templateName = (isFunction ? "odata_action_json" : "odata_json");
        } else {
          context.getCurrentState().templateName = (isFunction ? "odata_action" : "odata");
        }
      }
      if (isFunction)
      {
        // Actions accept only POST unless odata:wsdl is set; because httpMethod is never null, an
        // empty method is rejected too.
        if ((httpMethod != null) && (!httpMethod.equalsIgnoreCase("post")) && 
          (StringUtil2.isEmpty(params.getValue("odata:wsdl", true)))) {
          throw new SqlException("Wrong HTTP method", "To invoke an action, you must make a POST request.");
        }
        executeAction(context, params, relTablePath, null);
      }
      else if ((hasKeyValues) || (StringUtil2.equalsIgnoreCase(ti.tableType, "singleton")) || 
        ((!StringUtil2.equalsIgnoreCase(httpMethod, "delete")) && (!StringUtil2.equalsIgnoreCase(httpMethod, "put")) && (!StringUtil2.equalsIgnoreCase(httpMethod, "merge")) && (!StringUtil2.equalsIgnoreCase(httpMethod, "patch"))))
      {
        // This branch covers keyed requests, singletons and every method except DELETE, PUT, MERGE
        // and PATCH, so those four on an unkeyed collection end at the last error. The
        // odata:sharepoint parameter takes precedence over any method.
        if (!StringUtil2.isEmpty(params.getValue("odata:sharepoint", true)))
        {
          sendToSharePoint(context, params, relTablePath);
        }
        else if (StringUtil2.equalsIgnoreCase(httpMethod, "get"))
        {
          // A GET reads data, and the configured server paging size goes along with it.
          params.set("odata:serverpagingsize", op.getAttribute("ds:serverpagingsize"));
          writeItemResponse(context, params, relTablePath, relPath, ti, isJson);
        }
        else if ((StringUtil2.equalsIgnoreCase(httpMethod, "post")) || 
          (StringUtil2.equalsIgnoreCase(httpMethod, "delete")) || 
          (StringUtil2.equalsIgnoreCase(httpMethod, "put")) || 
          (StringUtil2.equalsIgnoreCase(httpMethod, "merge")) || 
          (StringUtil2.equalsIgnoreCase(httpMethod, "patch")))
        {
          // POST, and the write methods that reach this point because the request is keyed or a
          // singleton, run the script as an action.
          executeAction(context, params, relTablePath, null);
        }
        else
        {
          throw new SqlException("dataservices", "This http method is not supported or allowed.");
        }
      }
      else {
        throw new SqlException("dataservices", "Update and Delete only available for a single entity.");
      }
      log.set("status", "SUCCESS");
    }
    catch (Exception ex)
    {
      log.set("error", ErrorFormatter.format(ex));
      // A SqlException is rethrown unchanged, and any other exception is wrapped in one carrying
      // its formatted text.
      throw ((ex instanceof SqlException) ? (SqlException)ex : new SqlException("DataService", ErrorFormatter.format(ex)));
    }
    finally
    {
      try
      {
        // Elapsed milliseconds, a timestamp and the user are recorded on success and failure
        // alike. If writing the log fails, its exception replaces any exception already
        // propagating.
        log.set("time", "" + (System.currentTimeMillis() - start));
        log.set("timestamp", Timestamps.now());
        log.set("user", op.getAttribute("ds:username"));
        
        op.invoke("appSetAPIRequestLogs", new ResultRow(log));
      }
      catch (SqlException e)
      {
        throw new SqlException("LogAccessRequest", ErrorFormatter.format(e));
      }
    }
  }
  
  private static void sendToSharePoint(RenderContext context, ItemSlot params, String relTablePath)
    throws SqlException
  {
    // The template is forced to sharepoint. The script gets the request input without ds:*
    // attributes and with @info set, along with the OData parameters.
    context.getCurrentState().templateName = "sharepoint";
    ItemSlot input = context.getSlot("_input");
    ItemSlot request = new ItemSlot(false);
    if (input != null)
    {
      request.copyFrom(input, true);
      request.remove("ds:*");
    }
    request.set("@info", "true");
    context.invoke(relTablePath, request, (TagContainer)null, (ItemSlot)null, params);
  }
  
  private static TreeMap getRsdOperations(OperationContext op)
    throws SqlException
  {
    return collectOperations(op, "rsd");
  }
  
  private static TreeMap getRsbOperations(OperationContext op)
    throws SqlException
  {
    return collectOperations(op, "rsb");
  }
  
  private static TreeMap getRseOperations(OperationContext op)
    throws SqlException
  {
    return collectOperations(op, "rse");
  }
  
  /**
   * Returns operations with the given extension, keyed and sorted by their ds:name. A repeated
   * name keeps the last path. With no ds:operation attributes it holds every script of the current
   * folder with that extension, keyed by its base name.
   */
  private static TreeMap collectOperations(OperationContext op, String targetExtension)
    throws SqlException
  {
    TreeMap<String, String> map = new TreeMap();
    int count = op.getAttributeCount("ds:operation");
    int countNames = op.getAttributeCount("ds:name");
    // Names must match operations one to one; for example, two ds:operation attributes with one
    // ds:name fail. With no operations given, the names are not checked.
    if ((count != 0) && (count != countNames)) {
      throw new SqlException("rsb:dataservice", "If you choose to select operations to be modelled as tables or functions, you must also provide names for them.");
    }
    if (count > 0)
    {
      for (int index = 0; index < count; index++)
      {
        String path = op.getAttributeAt("ds:operation", index);
        String ext = StringUtil2.getExtension(path);
        boolean valid = ext.equalsIgnoreCase("." + targetExtension);
        if (valid)
        {
          String name = op.getAttributeAt("ds:name", index);
          // Operations whose extension does not match are skipped, so each of the three
          // collections only holds its own kind.
          map.put(name, path);
        }
      }
    }
    else
    {
      // listFiles returns null when the folder cannot be listed, and the loop then leaves the map
      // empty.
      java.io.File[] files = new java.io.File(RsbUtils.resolveUrlPath(op.getRenderContext(), ".")).listFiles();
      for (int index = 0; (files != null) && (index < files.length); index++)
      {
        String path = files[index].getName();
        if (StringUtil2.getExtension(path).equalsIgnoreCase("." + targetExtension)) {
          map.put(StringUtil2.getBaseName(path), path);
        }
      }
    }
    return map;
  }
  
  private static String parseTablePath(String relPath)
    throws SqlException
  {
    String[] data = null;
    String path = relPath;
    
    data = StringUtil2.split(path, true, "/", true);
    if ((data != null) && (data.length > 0)) {
      path = data[0];
    }
    int idx1 = path.indexOf('(');
    int idx2 = path.indexOf(')');
    // The name is cut only when both parentheses occur, so "Orders(" is kept whole before
    // decoding.
    if ((idx1 >= 0) && (idx2 >= 0)) {
      path = path.substring(0, idx1);
    }
    path = RsbUtils.decodeUrlSegment(path);
    return path;
  }
  
  private static void logOperationEntries(OperationContext op, TreeMap tableMap, TreeMap functionMap, TreeMap eventMap)
    throws SqlException
  {
    for (String key : (Set<String>)tableMap.keySet())
    {
      String value = (String)tableMap.get(key);
      try
      {
        // getTableInfo also writes odata:type and odata:kind for the table, and any failure in it
        // aborts the whole listing.
        op.getCurrentItem().set("odata:name", key);
        op.getCurrentItem().set("odata:url", key);
        
        getTableInfo(op, value);
        
        op.pushItem();
      }
      catch (SqlException e)
      {
        throw new SqlException("rsb:dataservices", e.getMessage());
      }
    }
    for (String key : (Set<String>)functionMap.keySet())
    {
      String value = (String)functionMap.get(key);
      try
      {
        op.getCurrentItem().set("odata:name", key);
        op.getCurrentItem().set("odata:kind", "FunctionImport");
        op.getCurrentItem().set("odata:url", key);
        op.pushItem();
      }
      catch (SqlException e)
      {
        throw new SqlException("rsb:dataservices", e.getMessage());
      }
    }
    for (String key : (Set<String>)eventMap.keySet())
    {
      String value = (String)eventMap.get(key);
      try
      {
        // Event names carry the .rse extension, while their URL is the bare name.
        op.getCurrentItem().set("odata:name", key + ".rse");
        op.getCurrentItem().set("odata:kind", "Event");
        op.getCurrentItem().set("odata:url", key);
        op.pushItem();
      }
      catch (SqlException e)
      {
        throw new SqlException("rsb:dataservices", e.getMessage());
      }
    }
  }
  
  private static void writeTableEntries(OperationContext op, String namespace, TreeMap tableMap, TreeMap functionMap)
    throws SqlException
  {
    for (String key : (Set<String>)tableMap.keySet())
    {
      String value = (String)tableMap.get(key);
      TableInfo ti = getTableInfo(op, value);
      // Each table pushes one item. Every column appends one value to each repeated # attribute,
      // with the alias used as the name when it is not empty.
      op.getOutputItem().set("odata:container", namespace);
      
      op.setOutput("odata:table", key);
      op.setOutput("odata:methods", ti.methods);
      for (Enumeration e = StringUtil2.keys(ti.columns); e.hasMoreElements();)
      {
        ColumnInfo ci = (ColumnInfo)ti.columns.get(e.nextElement());
        String name = ci.alias;
        if (StringUtil2.isEmpty(name)) {
          name = ci.name;
        }
        op.setOutput("odata:cname#", name);
        op.setOutput("odata:cdescription#", ci.description);
        op.setOutput("odata:cdatatype#", ci.dataType);
        op.setOutput("odata:csize#", ci.size);
        op.setOutput("odata:iskey#", ci.isKey);
        op.setOutput("odata:isnullable#", ci.nullable);
      }
      op.pushItem();
    }
    for (String key : (Set<String>)functionMap.keySet())
    {
      String value = (String)functionMap.get(key);
      
      // Running the action script with @info set to 1 fills a fresh TableInfo with its description
      // and parameters.
      Column input = op.createInput();
      input.set("@info", "1");
      

      TableInfo ti = new TableInfo();
      op.runScript(value, input, ti);
      
      op.getOutputItem().set("odata:container", namespace);
      
      op.setOutput("odata:action", key);
      op.setOutput("odata:description", ti.description);
      for (int i = 0; i < ti.parameters.size(); i++)
      {
        ParamInfo param = (ParamInfo)ti.parameters.elementAt(i);
        op.setOutput("odata:pname#", param.name);
        op.setOutput("odata:pdescription#", param.description);
        op.setOutput("odata:prequired#", param.required);
        op.setOutput("odata:pmode#", param.mode);
        op.setOutput("odata:pdefault#", param.defaultValue);
      }
      op.setOutput("odata:type", "action");
      op.pushItem();
    }
  }
  
  private static TableInfo getTableInfo(OperationContext op, String path)
    throws SqlException
  {
    Column input = op.createInput();
    input.set("name", path);
    

    TableInfo ti = new TableInfo();
    // rsbGetInfo reports the script's table, columns and parameters as rows that
    // TableInfo.processRow collects.
    op.runOperation("rsbGetInfo", input, ti, op.createInput());
    // A table type containing "singleton" in any letter case marks a Singleton and opens the
    // FormatAsEntry source on the template source. Every other type is an EntitySet.
    if ((ti.tableType != null) && (ti.tableType.toLowerCase().contains("singleton")))
    {
      op.setOutput("odata:type", "singleton");
      op.setOutput("odata:kind", "Singleton");
      
      RsbUtils.openSource("FormatAsEntry", ((ResponseAdapter)op).getRenderContext().templateSource);
    }
    else
    {
      op.setOutput("odata:type", "table");
      op.setOutput("odata:kind", "EntitySet");
    }
    return ti;
  }
  

  private static void executeAction(RenderContext context, ItemSlot params, String path, RowListener listener)
    throws SqlException
  {
    ItemSlot item = context.getSlot("_postdata");
    ItemSlot input = context.getSlot("_input");
    // The action input is the request input without ds:* attributes, plus a copy of the posted
    // data added as a nested item.
    ItemSlot slot = new ItemSlot(false);
    if (input != null)
    {
      slot.copyFrom(input, true);
      slot.remove("ds:*");
    }
    if (item != null)
    {
      ItemSlot temp = new ItemSlot(false);
      temp.copyFrom(item, true);
      slot.add(temp);
    }
    if (!StringUtil2.isEmpty(params.getValue("odata:wsdl", true))) {
      slot.set("@wsdl", "true");
    }
    // A listener is wrapped so that the rows the script returns reach it; without one the rows are
    // left to the template.
    context.invoke(path, slot, listener != null ? new RowListenerWrapper(listener) : null, null, params);
  }
  
  private static void writeItemResponse(RenderContext context, ItemSlot params, String relTablePath, String relPath, TableInfo tableInfo, boolean isJson)
    throws SqlException
  {
    ValueSelector selectValue = null;
    boolean writeValue = false;
    // Trailing slashes are stripped first so that "Customers('John')/Name/" splits like
    // "Customers('John')/Name".
    while ((!StringUtil2.isEmpty(relPath)) && (relPath.endsWith("/"))) {
      relPath = relPath.substring(0, relPath.length() - 1);
    }
    String[] data = StringUtil2.splitOn(relPath, true, '/');
    if ((data != null) && (data.length > 1)) {
      // The second segment is either $count, whose raw value is written, or a property name that
      // also narrows odata:select. A third segment, $value, asks for the property's raw value. In
      // both cases the template name is set to "null".
      if (StringUtil2.equalsIgnoreCase(data[1], "$count"))
      {
        context.getCurrentState().templateName = "null";
        selectValue = new ValueSelector();
        selectValue.column = "count";
        writeValue = true;
      }
      else
      {
        context.getCurrentState().templateName = "null";
        params.set("odata:select", data[1]);
        selectValue = new ValueSelector();
        selectValue.column = data[1];
        if ((data.length > 2) && (StringUtil2.equalsIgnoreCase(data[2], "$value"))) {
          writeValue = true;
        }
      }
    }
    executeAction(context, params, relTablePath, selectValue);
    // After the action runs, the selector holds the chosen column's value. A null value sets
    // status 404, and an empty one writes nothing.
    if (selectValue != null) {
      try
      {
        if ((context.writer != null) && (!RsbUtils.isEmpty(selectValue.value)))
        {
          if (writeValue)
          {
            byte[] buffer = StringUtil2.toBytes(selectValue.value);
            context.writer.write(buffer);
            context.writer.flush();
          }
          else
          {
            // The declared column type, or string when the column is unknown, is mapped to an EDM
            // type. The value is then wrapped as a small JSON object or as one XML element named
            // after the column.
            String type = "string";
            String name = selectValue.column;
            String value = selectValue.value;
            if (tableInfo.columns.containsKey(StringUtil2.nullToEmpty(name))) {
              type = ((ColumnInfo)tableInfo.columns.get(StringUtil2.nullToEmpty(name))).dataType;
            }
            String edm = toEdmType(type);
            
            StringBuilder results = new StringBuilder();
            if (isJson)
            {
              results.append("{\"odata.metadata\":\"http://services.odata.org/V3/OData/OData.svc/$metadata#").append(edm).append("\",").append("\"value\":\"").append(escapeJson(value)).append("\"}");
            }
            else
            {
              results.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
              results.append("<d:").append(name).append(" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"");
              results.append(" m:type=\"").append(edm).append("\">").append(escapeXml(value)).append("</d:").append(name).append(">");
            }
            byte[] buffer = StringUtil2.toBytes(results.toString());
            context.writer.write(buffer);
            context.writer.flush();
          }
        }
        else if (selectValue.value == null) {
          Environment.current().getResponse().setStatus(404);
        }
      }
      catch (Exception ex)
      {
        throw new SqlException("rsb:dataservices", "Failed to write to the response because of the following error: " + ErrorFormatter.format(ex));
      }
    }
  }
  
  // Escapes a value for use inside a JSON string literal
  private static String escapeJson(String value)
  {
    StringBuilder sb = new StringBuilder();
    for (char ch : value.toCharArray()) {
      if ((ch == '"') || (ch == '\\')) {
        sb.append('\\').append(ch);
      } else if (ch < ' ') {
        sb.append(String.format("\\u%04x", (int)ch));
      } else {
        sb.append(ch);
      }
    }
    return sb.toString();
  }
  
  // Escapes a value for use as XML element text
  private static String escapeXml(String value)
  {
    // The ampersand is replaced first so the entities added afterwards are not escaped twice.
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
  
  private static String resolveTablePath(OperationContext op, String relPath)
    throws SqlException
  {
    if (StringUtil2.isEmpty(relPath)) {
      return "";
    }
    // Brackets are dropped and the name is matched against each ds:name ignoring case; for
    // example, "[Customers]" matches "customers".
    String lastKey = relPath.replace("[", "").replace("]", "");
    
    int count = op.getAttributeCount("ds:operation");
    for (int index = 0; index < count; index++)
    {
      String name = op.getAttributeAt("ds:name", index);
      if ((!StringUtil2.isEmpty(name)) && (lastKey.equalsIgnoreCase(name))) {
        return op.getAttributeAt("ds:operation", index);
      }
    }
    // With no named operation, the script is the base name plus .rsd. A missing file only sets
    // status 404, and the name is still returned.
    String script = StringUtil2.getBaseName(relPath) + ".rsd";
    // An entity set that no script serves is not found: a web host answers 404.
    if (Environment.current() != null && !new java.io.File(RsbUtils.resolveUrlPath(op.getRenderContext(), script)).exists())
      Environment.current().getResponse().setStatus(404);
    return script;
  }
  
  private static String toEdmType(String s)
  {
    String edm = null;
    // Case-insensitive mapping: "Integer" gives Edm.Int32, "date" gives Edm.DateTime, and null or
    // any unlisted type, such as "long", gives Edm.String.
    if ((s != null) && (!s.toLowerCase().equals("string")))
    {
      if ((s.toLowerCase().equals("datetime")) || (s.toLowerCase().equals("date"))) {
        edm = "Edm.DateTime";
      } else if ((s.toLowerCase().equals("int")) || (s.toLowerCase().equals("integer"))) {
        edm = "Edm.Int32";
      } else if ((s.toLowerCase().equals("bool")) || (s.toLowerCase().equals("boolean"))) {
        edm = "Edm.Boolean";
      } else if (s.toLowerCase().equals("double")) {
        edm = "Edm.Double";
      } else if (s.toLowerCase().equals("decimal")) {
        edm = "Edm.Decimal";
      } else {
        edm = "Edm.String";
      }
    }
    else {
      edm = "Edm.String";
    }
    return edm;
  }
  
  private static ItemSlot buildRequestParams(RenderContext context, OperationContext op)
    throws SqlException
  {
    ItemSlot params = context.getRequestInfo();
    // Only non-empty attributes are copied, and ds:serverbaseurl is stored as odata:link.
    if (!StringUtil2.isEmpty(op.getAttribute("ds:defaultversion"))) {
      params.set("odata:defaultversion", op.getAttribute("ds:defaultversion"));
    }
    if (!StringUtil2.isEmpty(op.getAttribute("ds:appname"))) {
      params.set("odata:appname", op.getAttribute("ds:appname"));
    }
    if (!StringUtil2.isEmpty(op.getAttribute("ds:serverbaseurl"))) {
      params.set("odata:link", op.getAttribute("ds:serverbaseurl"));
    }
    return params;
  }

  /**
   * A script's table as rsbGetInfo describes it, one row each (see RsbGetInfo): its name, type,
   * methods and connection, its columns by name (in order) and its parameters.
   */
  static class TableInfo implements RowListener
  {
    public String tableName = "";
    public String tableType = "";
    public String methods = "";
    public String connection = "";
    public String description = "";
    public java.util.LinkedHashMap columns = new java.util.LinkedHashMap();
    public Vector parameters = new Vector();

    public void processRow(Column row)
    {
      ItemSlot r = ((ResultRow)row).getItems();
      // Rows are sorted by rsb:kind. A table row sets the header fields, with later rows
      // overwriting earlier ones. An attr row adds a column keyed by name, where a repeated name
      // replaces the value but keeps its first position. Every other kind becomes a parameter
      // whose mode is that kind.
      String kind = r.getValue("rsb:kind");
      if ("table".equals(kind))
      {
        tableName = StringUtil2.nullToEmpty(r.getValue("title"));
        tableType = StringUtil2.nullToEmpty(r.getValue("type"));
        methods = StringUtil2.nullToEmpty(r.getValue("methods"));
        connection = StringUtil2.nullToEmpty(r.getValue("connection"));
        description = StringUtil2.nullToEmpty(r.getValue("description"));
      }
      else if ("attr".equals(kind))
      {
        ColumnInfo ci = new ColumnInfo();
        ci.name = r.getValue("name");
        ci.alias = StringUtil2.nullToEmpty(r.getValue("alias"));
        ci.description = StringUtil2.nullToEmpty(r.getValue("desc"));
        ci.dataType = StringUtil2.orDefault(r.getValue("xs:type"), "string");
        ci.size = StringUtil2.nullToEmpty(r.getValue("columnsize"));
        ci.isKey = "" + StringUtil2.parseBoolean(r.getValue("key"), false);
        // A column is nullable only when it is neither a key nor required; for example, key=true
        // gives isKey "true" and nullable "false".
        ci.nullable = "" + !(StringUtil2.parseBoolean(r.getValue("key"), false) || StringUtil2.parseBoolean(r.getValue("required"), false));
        columns.put(ci.name, ci);
      }
      else
      {
        ParamInfo param = new ParamInfo();
        param.name = r.getValue("name");
        param.description = StringUtil2.nullToEmpty(r.getValue("desc"));
        param.required = "" + StringUtil2.parseBoolean(r.getValue("required"), false);
        param.mode = kind;
        param.defaultValue = StringUtil2.nullToEmpty(r.getValue("default"));
        parameters.addElement(param);
      }
    }
  }

  /** A column of a TableInfo. */
  static class ColumnInfo
  {
    public String name, alias, description, dataType, size, isKey, nullable;
  }

  /** A parameter (input or output) of a TableInfo. */
  static class ParamInfo
  {
    public String name, description, required, mode, defaultValue;
  }
}
