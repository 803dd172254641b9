package SelteVia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * The run-time state of a script run: the named items, the stack of current items, the output
 * stream for template text, the calls in progress and the rows the script pushes. Attribute
 * references without an item name go to the current item: the top of the input stack, or the
 * script's item "_input", which holds its inputs (and what the script sets); pushed rows are kept in order
 * (getResultRows).
 */
public class RenderContext {
  /** The page being rendered: its file, its mode ("info" writes the info), format and infos. */
  public static class Page {
    public Hashtable infos = new Hashtable();
    public String mode;
    public String file = "";
    public String format;
  }

  /** Per-request options. */
  public static class Options {
    public boolean clearInput;
    public String baseUrl, connectionString, metadata, proxyAuthScheme, proxyAuto, proxyHost, proxyPassword, proxyPort,
        proxySsl, proxyUser, serialNumber;
    public boolean updateParams;
  }

  /** The caller's identity and connection settings. */
  public static class Settings {
    public String authToken, authScheme, clientName, domain, locale, password, timeZone, user, userAgent, rootPath = "";
    public String workingDirectory = "";
    /** "debug" makes DebugDumpHandler dump the run's items at its end. */
    public String mode;
    public Vector functionNames = new Vector();
    public int timeout;
  }

  /** Nesting state of includes and templates; scriptStack holds the templates being rendered. */
  public static class State {
    public Stack stack = new Stack();
    public Stack scriptStack = new Stack();
    public Stack templateStack = new Stack();
    public Vector sharedNames = new Vector();
    public String section;
    /** The scripts running (templateStack under the writers' name), the operations' infos by name, and the response template. */
    public Stack elementStack = templateStack;
    public Hashtable operations = new Hashtable();
    public String templateName;
  }

  public Page page = new Page();
  public Page request = page;
  public Options options = new Options();
  public Settings settings = new Settings();
  public State state = new State();
  public Stack scriptStack = new Stack();
  public Stack pathStack = new Stack();
  public Hashtable objects = new Hashtable();
  public Hashtable variables = new Hashtable();
  public Hashtable feedCache = new Hashtable();
  public LogService errorLog = new LogService();
  public Hashtable outputItems = new Hashtable();
  public Hashtable globals = new Hashtable();
  public Stack workingDirs = new Stack();
  public State shared = state;
  public RenderContext engine = this;
  public Stack callStack = state.templateStack;
  public String rootPath = "";
  public Object target;

  private Hashtable items = new Hashtable();
  private Stack inputItems = new Stack();
  private Stack outputStack = new Stack();
  private Stack metaItems = new Stack();
  private Stack calls = new Stack();
  private Stack scopes = new Stack();
  private Hashtable functions = new Hashtable();
  private Hashtable callConfigs = new Hashtable();
  private Vector results = new Vector();
  private OutputStream templateStream;
  private OutputStream errorStream;
  private int counter;
  private int position;
  private String location;
  private int version = 2;

  public RenderContext() {
    this(new ByteArrayOutputStream());
  }

  public RenderContext(OutputStream out) {
    setTemplateStream(out);
    createItem("_input");
    createItem("_meta");
    createItem("_config");
    // The virtual item "_rsb" (authuser, script ...), where rsb:restrict remembers the authorized user.
    objects.put(TemplateAttributes.namespacePrefix, new TemplateAttributes(this));
    pathStack.push("");
    workingDirs.push("");
  }

  /** The context of a request of a script service. */
  public RenderContext(RsbConnection service, RequestInput input, OutputStream out, OutputStream err) {
    this(out == null ? new ByteArrayOutputStream() : out);
    this.errorStream = err;
    this.requestInput = input;
    settings.workingDirectory = service.getBaseUrl();
    workingDirs.push(service.getBaseUrl());
  }

  private RequestInput requestInput;

  public RequestInput getExecutionContext() {
    return requestInput;
  }

  public void setExecutionContext(RequestInput input) {
    this.requestInput = input;
  }

  /** The item a row returned to this context is written into: the running rsb:call's output item, or "_params". */
  public ItemSlot getParams() {
    ItemSlot output = getOutputItem() != null ? getOutputItem() : createItem("_params");
    ItemSlot request = createItem("_request");
    // The request's values (data:httpmethod, odata:path ...) are read from it through the run's
    // input, and the request params (getRequestInfo), which outlive its rows, through their item.
    request.addScopeOnce(getInputItem());
    output.addScopeOnce(request);
    return output;
  }

  /** Marks the inputs complete. */
  public void finish() {
  }

  /** A context for a nested template: it shares the items and settings of its parent. */
  public RenderContext createChild(Object owner, OutputStream out, OutputStream err) {
    RenderContext child = new RenderContext(out == null ? templateStream : out);
    child.rowTarget = owner instanceof TagContainer ? (TagContainer)owner : null;
    child.requestInput = requestInput;
    child.items = items;
    child.settings = settings;
    child.options = options;
    child.page = page;
    child.request = page;
    child.state = state;
    child.functions = functions;
    child.objects = objects;
    child.results = results;
    child.calls = calls;
    child.shared = shared;
    child.globals = globals;
    child.workingDirs = workingDirs;
    child.services = services;
    child.inputItems = (Stack)inputItems.clone();
    child.engine = child.session = child.script = engine;
    child.callStack = child.commands = child.elements = callStack;
    child.operations = operations;
    child.templateSource = templateSource;
    child.errorStream = err;
    return child;
  }

  public RenderContext createChild(OutputStream out, Hashtable variables, Options options) {
    RenderContext child = createChild(null, out, null);
    child.variables = variables;
    if (options != null)
      child.options = options;
    return child;
  }

  // ---- items ----

  public Hashtable items() {
    return items;
  }

  /** The item of a name, made when it does not exist. */
  public ItemSlot createItem(String name) {
    ItemSlot item = findItem(name);
    if (item == null) {
      item = new ItemSlot(name);
      items.put(name.toLowerCase(), item);
    }
    return item;
  }

  public ItemSlot getItem(String name) {
    return createItem(name);
  }

  public ItemSlot getSlot(String name) {
    return createItem(name);
  }

  public ItemSlot getNamedItem(String name) {
    return createItem(name);
  }

  /** The item of a name, or null. */
  public ItemSlot findItem(String name) {
    return (ItemSlot)items.get(name.toLowerCase());
  }

  public void removeItem(String name) {
    items.remove(name.toLowerCase());
  }

  public ItemSlot createParameterMap(String name) {
    return createItem(name);
  }

  public ItemSlot createParameters() {
    return new ItemSlot();
  }

  /** The item unqualified references go to. */
  public ItemSlot getCurrentItem() {
    if (!inputItems.isEmpty())
      return (ItemSlot)inputItems.peek();
    return currentSlot != null ? currentSlot : createItem("_input");
  }

  private ItemSlot currentSlot;

  public ItemSlot getCurrentSlot() {
    return getCurrentItem();
  }

  /** Makes an item the current one until cleanup. */
  public void setCurrentSlot(ItemSlot item) {
    currentSlot = item;
  }

  public void cleanup() {
    currentSlot = null;
  }

  public ItemSlot getInput() {
    return getInputItem();
  }

  public ItemSlot currentItem() {
    return getCurrentItem();
  }

  public ItemSlot getItem() {
    return getCurrentItem();
  }

  public ItemSlot getDefaultItem() {
    return getCurrentItem();
  }

  public ItemSlot getParameters() {
    return getCurrentItem();
  }

  public ItemSlot getInputItem() {
    return createItem("_input");
  }

  public ItemSlot getInputItem(String name) {
    return createItem(name);
  }

  /** Runs an operation (a keyword of RuntimeConfig) with its parameters. */
  public void execute(String operation, ItemSlot parameters, TagContainer caller, ItemSlot output, ItemSlot meta) throws SqlException {
    executeOperation(operation, caller, output, meta, parameters);
  }

  public ItemSlot getQueryOptions() {
    return getCurrentItem();
  }

  public ItemSlot getQueryParameters() {
    return getCurrentItem();
  }

  public ItemSlot getConfig() {
    return createItem("_config");
  }

  public ItemSlot metaItem() {
    return metaItems.isEmpty() ? createItem("_meta") : (ItemSlot)metaItems.peek();
  }

  public void pushInputItem(ItemSlot item) {
    inputItems.push(item);
  }

  public void popInputItem() {
    inputItems.pop();
  }

  /** Makes an item the current one (see popItem). */
  public void pushItem(ItemSlot item) {
    pushInputItem(item);
  }

  public void popItem() {
    popInputItem();
  }

  /** Registers an item of parameters under its name, so it can be referenced by name. */
  public void enterParams(ItemSlot item) {
    if (item.name != null)
      items.put(item.name.toLowerCase(), item);
  }

  public void pushSlot(ItemSlot item) {
    pushInputItem(item);
  }

  public void pushOutputItem(ItemSlot item) {
    outputStack.push(item);
  }

  /** The output item of the running rsb:call, or null. */
  public ItemSlot getOutputItem() {
    return outputStack.isEmpty() ? null : (ItemSlot)outputStack.peek();
  }

  public void popOutputItem() {
    outputStack.pop();
  }

  public void pushMetaItem(ItemSlot item) {
    metaItems.push(item);
  }

  public void popMetaItem() {
    metaItems.pop();
  }

  /** A name not used by any item yet, made from a base name. */
  public String uniqueName(String base) {
    String name;
    do {
      name = base + "_" + (++counter);
    } while (items.containsKey(name.toLowerCase()));
    return name;
  }

  /** The name a variable of the current scope is stored under. */
  public String resolveName(String name) {
    return scopes.isEmpty() ? name : name + "_" + scopes.size();
  }

  public ItemSlot getCurrentScope() {
    return getCurrentItem();
  }

  // ---- scopes and positions ----

  public void pushScope() {
    scopes.push(Integer.valueOf(inputItems.size()));
  }

  public void enterScope() {
    pushScope();
  }

  /** Leaves a scope, dropping the current items pushed inside it. */
  public void exitScope() {
    if (scopes.isEmpty())
      return;
    int depth = ((Integer)scopes.pop()).intValue();
    while (inputItems.size() > depth)
      inputItems.pop();
  }

  public void popScope() {
    exitScope();
  }

  public void setScope(Object scope) {
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void markPosition(int position) {
    this.position = position;
  }

  public int getPosition() {
    return position;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public String getLocation() {
    return location;
  }

  public void resetPosition() {
  }

  public void beginScript() {
  }

  public void beginStatement() {
  }

  public void begin() {
  }

  public void prepare() {
  }

  public void resetFrame() {
  }

  public void resetState() {
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public void setMode(String mode) {
  }

  public void setTag(String tag) {
  }

  // ---- output ----

  public OutputStream getTemplateStream() {
    return templateStream;
  }

  public void setTemplateStream(OutputStream stream) {
    this.templateStream = output = out = writer = outputStream = stream;
  }

  public OutputStream getOutputStream() {
    return templateStream;
  }

  public OutputStream getOutput() {
    return templateStream;
  }

  /** Writes template text to the output stream. */
  public void write(String text) throws SqlException {
    try {
      templateStream.write(StringUtil2.toBytes(text));
    } catch (IOException e) {
      throw new SqlException("rsb:output", e.getMessage(), e);
    }
  }

  public void flush() {
    try {
      templateStream.flush();
    } catch (IOException e) {
      errorLog.log("Could not flush the output.", e);
    }
  }

  /** The output text so far, when the output is a memory stream. */
  public String getOutputText() {
    return templateStream instanceof ByteArrayOutputStream ? StringUtil2.getString(((ByteArrayOutputStream)templateStream).toByteArray()) : "";
  }

  // ---- rows and calls ----

  /** Pushes a row: to the enclosing rsb:call when one collects rows, else to the script's results. */
  public void emitItem(ItemSlot item) throws SqlException {
    if (rowTarget != null) {
      rowTarget.processItem(this, item);
      return;
    }
    ItemSlot row = ItemSlot.copy(item);
    results.addElement(row);
    RequestHandler writer = responseWriter();
    try {
      if (writer != null)
        writer.writeBodyWithParams(this, row);
    } catch (CacheException e) {
      throw asSql(e);
    }
    if (requestInput instanceof TagContainer)
      ((TagContainer)requestInput).processItem(this, row);
  }

  private TagContainer rowTarget;

  /** The keyword that takes the rows pushed here: the running rsb:call, else this context's own rows. */
  public TagContainer getContainer() {
    if (!calls.isEmpty())
      return (TagContainer)calls.peek();
    return new TagContainer() {
      public void processItem(RenderContext context, ItemSlot item) throws SqlException {
        emitItem(item);
        item.removeAttributes("*");
      }
    };
  }

  public OutputStream getErrorStream() {
    return errorStream;
  }

  public void setErrorStream(OutputStream err) {
    errorStream = err;
  }

  /** The compiled templates known by name (see TemplateLoader). */
  public static class ResourceIndex {
    public Object lookup(String name, int kind) {
      return TemplateLoader.lookup(name);
    }
  }

  public ResourceIndex getResourceIndex() {
    return new ResourceIndex();
  }

  public Vector getResultRows() {
    return results;
  }

  public ItemSlot getResults() {
    return createItem("_results");
  }

  public void pushCall(TagContainer call) {
    calls.push(call);
  }

  public void popCall() {
    calls.pop();
  }

  /** The rsb:call whose operation is running, which takes the rows the operation returns. */
  public TagContainer currentCall() {
    return calls.isEmpty() ? null : (TagContainer)calls.peek();
  }

  public void setCallConfig(CallConfig config) {
    callConfigs.put(config.operation, config);
  }

  public void clearCallConfig(CallConfig config) {
    callConfigs.remove(config.operation);
  }

  // ---- functions and operations ----

  public Hashtable getFunctions() {
    return functions;
  }

  /** A user function of this context, or null. */
  public Formatter getFunction(String name) {
    return (Formatter)functions.get(name.toLowerCase());
  }

  /** An operation of the registry by name. */
  public ActionInterface findAction(String name) throws SqlException {
    return OperationRegistry.create(name);
  }

  /** Runs an operation by name with an input item, pushing its rows. */
  public void executeOperation(String name, TagContainer caller, ItemSlot output, ItemSlot meta, ItemSlot input) throws SqlException {
    ActionInterface action = findAction(name);
    if (action == null)
      throw new SqlException("rsb:call", "The operation " + name + " was not found.");
    pushInputItem(input);
    try {
      new RsbOperation(action).runOperation(action, this);
    } finally {
      popInputItem();
    }
  }

  // ---- services, templates and writers ----

  private Hashtable services = new Hashtable();
  private Vector cachedItems = new Vector();

  /** A service of the context by name: "file.service" is the local file service. */
  public Object getService(String name) {
    if (name.equals("file.service") && !services.containsKey(name))
      services.put(name, new FileServiceBase());
    return services.get(name);
  }

  public void setService(String name, Object service) {
    services.put(name, service);
  }

  public OutputStream getWriter() {
    return templateStream;
  }

  public void setWriter(OutputStream writer) {
    setTemplateStream(writer);
  }

  /** Rows buffered for the output. */
  public static class Buffer extends ByteArrayOutputStream {
    public Vector rows = new Vector();

    public void write(String text) {
      byte[] b = StringUtil2.toBytes(text);
      write(b, 0, b.length);
    }

    public void add(ItemSlot row, boolean overwrite) {
      rows.addElement(row);
    }
  }

  private Buffer buffer = new Buffer();

  public Buffer getBuffer() {
    return buffer;
  }

  public void cacheItem(ItemSlot item) {
    cachedItems.addElement(ItemSlot.copy(item));
  }

  public Options getOptions() {
    return options;
  }

  /** A row format of rsb:call format= (see FormatterRegistry.getSerializer). */
  public ItemSerializer getFormatter(String name) throws SqlException {
    ItemSerializer format = FormatterRegistry.getSerializer(name);
    if (format == null)
      throw new SqlException("rsb:call", "The format " + name + " is not supported.");
    return format;
  }

  /** The item of a name an rsb:render output selected, else the context's item of that name. */
  public ItemSlot getOutputItem(String name) {
    ItemSlot item = (ItemSlot)outputItems.get(name);
    return item != null ? item : createItem(name);
  }

  public RichTemplate findTemplate(String name) throws SqlException {
    return TemplateLoader.find(name);
  }

  public RichTemplate findPreloaded(String name) throws SqlException {
    return TemplateLoader.find(name);
  }

  /** The stream compiled source is written to. */
  public void enterOutput(OutputStream out) {
    setTemplateStream(out);
  }

  /** Takes the proxy settings of a session. */
  public void applyConfig(ExecutionConfig config) {
    options.proxyHost = config.proxyHost;
    options.proxyPort = config.proxyPort;
    options.proxyUser = config.proxyUser;
    options.proxyPassword = config.proxyPassword;
    options.proxyAuthScheme = config.proxyAuthScheme;
    options.proxySsl = config.proxySsl;
  }

  /** The item every context of the session reads "_env" from. */
  public void setGlobalSlot(ItemSlot slot) {
    items.put("_env", slot);
  }

  public void reset() {
  }

  public void setLine(int line) {
    this.position = line;
  }

  // ---- response writers (see RequestHandler) ----

  /** The context of the run (the writers name it session or engine), its running scripts and the infos of the scripts run (page.infos) under the writers' names. */
  public RenderContext session = this, script = this;
  public Stack commands = callStack, elements = callStack;
  public Hashtable operations = state.operations = page.infos;
  /** The template sources a run switched on (RsbUtils.openSource, e.g. "FormatAsEntry"). */
  public Vector templateSource = new Vector();
  /** The template stream under the writers' names. */
  public OutputStream output, out, writer, outputStream;
  private RequestHandler responseWriter;

  public State getCurrentState() {
    return state;
  }

  /** The writer of the run's template (state.templateName, else the page format), made and given the context at first use. */
  private RequestHandler responseWriter() throws SqlException {
    String name = state.templateName != null ? state.templateName : page.format;
    if (responseWriter == null && name != null && (responseWriter = RequestHandler.forTemplate(name)) != null) {
      // A key predicate asks for one entry, as a singleton does.
      if ("true".equals(getParams().getValue("odata:itemquery")))
        RsbUtils.openSource("FormatAsEntry", templateSource);
      try {
        responseWriter.readContext(this);
      } catch (CacheException e) {
        throw asSql(e);
      }
    }
    return responseWriter;
  }

  /** Ends the run's response: the writer writes its end and DebugDumpHandler the items in debug mode. */
  public void endResponse() throws SqlException {
    try {
      if (responseWriter() != null)
        responseWriter.writeBody(this);
    } catch (CacheException e) {
      throw asSql(e);
    }
    new DebugDumpHandler().dumpDebug(this);
  }

  /** The run failed: its writer writes the error. */
  public void failResponse(SqlException e) {
    try {
      if (responseWriter() != null)
        responseWriter.handleError(this, e);
    } catch (CacheException ignored) {
    }
  }

  /** The request log item the OData handler fills (status, method, table, time ...). */
  public ItemSlot getLogItem() {
    return createItem("_log");
  }

  public ItemSlot obtainSlot(String name) {
    return createItem(name);
  }

  public ItemSlot getVariable(String name) {
    return createItem(name);
  }

  public ItemSlot getObject(String name) {
    return createItem(name);
  }

  public ItemSlot getInputSlot() {
    return getCurrentItem();
  }

  /** The request params the OData handler sets (odata:link, odata:top ...); getParams makes them a scope of the rows' item. */
  public ItemSlot getRequestInfo() throws SqlException {
    getParams();
    return createItem("_request");
  }

  public ItemSlot getRootItem() {
    return getCurrentItem();
  }

  public ItemSlot getSqlSlot() {
    return createItem("_sql");
  }

  public ItemSlot getConnectorSlot() {
    return createItem("_connector");
  }

  public ItemSlot getOutputSlot() {
    return createItem("_output");
  }

  /** Writes an item to the output, one "name: values" line per attribute after a "[item]" line. */
  public void dumpSlot(ItemSlot slot) throws SqlException {
    StringBuffer text = new StringBuffer("[" + slot.name + "]\n");
    for (int i = 0; i < slot.getAttributeNames().size(); i++) {
      String attr = (String)slot.getAttributeNames().elementAt(i);
      text.append(attr).append(": ").append(slot.getValues(attr, false)).append('\n');
    }
    write(text.toString());
  }

  /**
   * Runs a script with an input item, as an operation of the running call: its rows go to the
   * listener when one is given, else to the call. The run's "_input" is the given item with the
   * request params it lacks (odata:navigation, odata:top ...).
   */
  public void invoke(String path, ItemSlot input, TagContainer listener, ItemSlot meta, ItemSlot params) throws SqlException {
    ItemSlot saved = createItem("_input");
    ItemSlot scriptInput = ItemSlot.copy(input);
    scriptInput.copyFrom(params, false);
    items.put("_input", scriptInput);
    if (listener != null)
      pushCall(listener);
    try {
      new ResourceSource(this, RsbUtils.resolveUrlPath(this, path)).handleFlag(this, false);
      // A writer that ends the response after the run finds the script's info under this name.
      createItem("_params").set("_opname", RsbUtils.getFileName(path));
    } finally {
      if (listener != null)
        popCall();
      items.put("_input", saved);
    }
  }

  private static SqlException asSql(CacheException e) {
    return e instanceof SqlException ? (SqlException)e : new SqlException(e.getCode(), e.getMessage(), e);
  }

  /** The request settings of remote feeds by URL (FeedConfig), and their network settings. */
  public Hashtable feedConfigs = new Hashtable();
  public TraceContext networkSettings = new TraceContext();
}
