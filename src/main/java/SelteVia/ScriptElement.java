/*
 * Represents one script section of a parsed page. It is built from an element's attributes, and
 * then parseChild sorts its children into exception handlers, info, cache, access directives,
 * finally block, nested scripts and per-language text. At run time, executeScript checks access,
 * filters by HTTP method and reads inputs. It then runs the child keywords or hands the assembled
 * script text to a language operation, with cache and catch/finally handling around the work. The
 * write* methods emit equivalent source through a CodeWriter. A script without info whose only
 * child is another script forwards execute and each code-writing entry point to that child.
 */
package SelteVia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

@SuppressWarnings("unchecked")
public class ScriptElement
  implements Renderable, Executable
{
  private static int PRIORITY_LOW = 3;
  private static int PRIORITY_MIN = 1;
  private static int PRIORITY_NONE = 0;
  private static int PRIORITY_MAX = 5;
  private static int PRIORITY_MID = 4;
  private static int PRIORITY_ONE = 2;
  /**
   * Set by parseChild (one at most) or setCache2; executeScript consults it before doing any work.
   */
  private CacheKeyWord cache = null;
  /**
   * CatchBlock keywords in the order parseChild met them; tried in that order by processException.
   */
  private Vector exceptionHandlers = new Vector();
  /**
   * Included file text keyed by language; repeated includes for one language are concatenated.
   */
  private Hashtable textFragments = new Hashtable();
  /**
   * Cleared when executeScript has to auto-create the info, so no inputs are read for such a
   * script.
   */
  private boolean dynamic = true;
  /**
   * "*" means the script runs for any operation; otherwise it must equal the location unless the
   * parent rules allow it.
   */
  public String operation = "*";
  private String scriptBody = null;
  public Vector children = new Vector();
  public String language = null;
  private RsbElement element;
  /**
   * Only directives with mode 0 are kept, see addDirective.
   */
  private Vector directives = new Vector();
  private String method = null;
  private EntityType info = null;
  private RsbFinallyKeyWord finallyBlock = null;
  public String location = null;
  private String alias = null;

  public ScriptElement()
  {
  }

  /**
   * Requires the parent, if any, to be another script. Attribute names map as follows: "method"
   * and "operation" match case-insensitively, while "lang…", "js" and "python…" match
   * case-sensitively. "js" and "python…" also supply the script body, and a "python…" attribute's
   * own name becomes the language. Any other attribute name throws.
   */
  public ScriptElement(RsbElement element)
    throws IncludeException
  {
    this.element = element;
    this.location = this.element.document.dirName;
    if (this.element.getParent() != null) {
      ElementSupport.validate(this.element.getParent());
      if (!(this.element.getParent().keyword instanceof ScriptElement)) {
        throw new IncludeException("rsb:script", "rsb:script can not be used here.", this.element);
      }
    }
    int count = 0;
    Enumeration enumeration = this.element.attributes.elements();
    while (enumeration.hasMoreElements()) {
      RsbAttribute attribute = (RsbAttribute)enumeration.nextElement();
      String name = attribute.getName();
      String value = attribute.getValue();
      if (name.equalsIgnoreCase("method")) {
        // Stored in lower case; executeScript compares each comma-separated entry by exact
        // equality with the request's data:httpmethod.
        this.method = value.toLowerCase();
      }
      else if (name.startsWith("lang")) {
        this.language = value;
      }
      else if (name.equals("js")) {
        this.scriptBody = value;
        this.language = "js";
      }
      else if (name.startsWith("python")) {
        this.scriptBody = value;
        this.language = name;
      }
      else if (name.equalsIgnoreCase("operation")) {
        this.operation = value;
      }
      else
        throw new IncludeException("rsb:script", "Unknown attribute \"" + name + "\".", this.element);
      count++;
    }

    if (this.cache != null) {
      int idx;
      for (idx = 0; idx < this.children.size(); idx++) {
        ScriptElement child = (ScriptElement)this.children.elementAt(idx);
        if (child.cache == null)
          child.cache = this.cache;
      }
      if (idx > 0)
        this.cache = null;
    }
  }

  /**
   * Directives with any other mode are dropped silently.
   */
  public void addDirective(RestrictKeyWord directive)
  {
    if (directive.mode == 0)
      this.directives.addElement(directive);
  }

  @Override
  public void execute(RenderContext context)
    throws SqlException
  {
    // A pure wrapper runs its single child script instead, so beginScript and setPosition happen
    // only once, on the innermost script.
    ScriptElement wrapper = getWrappingScript();
    if (wrapper != null) {
      wrapper.execute(context);
      return;
    }
    context.beginScript();
    context.setPosition(this.element.position);

    executeScript(this, context);
  }

  /**
   * Works in a fixed order: register info, check access, check visibility, filter by method, fill
   * the method list, and only then run. Each access check runs before any input is read or child
   * executed.
   */
  public static void executeScript(ScriptElement script, RenderContext context) throws SqlException {
    // Without an explicit info, a file-named one is created and input reading is disabled for this
    // script.
    if (script.info == null) {
      script.info = new EntityType(RsbUtils.getFileName(script.location));
      script.info.autoCreated = true;
      script.dynamic = false;
    }
    if ((script.info.fileName == null) || (script.info.fileName.equals("")))
      script.info.fileName = RsbUtils.getFileName(script.location);
    // The first info registered for a file name wins; later scripts in the same file do not
    // replace it.
    if (context.page.infos.get(RsbUtils.getFileName(script.location)) == null) {
      context.page.infos.put(RsbUtils.getFileName(script.location), script.info);
    }

    int allowed = 1;
    int unconditional = 1;

    // With no directives access is open. With any directives, at least one must grant access.
    if (script.directives.size() > 0) {
      allowed = 0;
    }

    String denyReason = "";
    String allowReason = "";
    Enumeration enumeration = script.directives.elements();
    while (enumeration.hasMoreElements()) {
      RestrictKeyWord directive = (RestrictKeyWord)enumeration.nextElement();
      // Stops at the first granting directive. Otherwise denyReason keeps the user message of the
      // last failing directive that produced one.
      if (directive.checkAccess(context)) {
        allowed = 1;
        break;
      }
      if (!RsbUtils.isEmpty(directive.getResultUser()))
        denyReason = directive.getResultUser();
      if (!RsbUtils.isEmpty(directive.getResultRole()))
      {
        directive.getResultRole();
      }
    }

    // A single non-visible directive is enough to make the script conditional.
    Enumeration enumeration1 = script.directives.elements();
    while (enumeration1.hasMoreElements()) {
      RestrictKeyWord directive = (RestrictKeyWord)enumeration1.nextElement();
      if (!directive.visible) {
        unconditional = 0;
        break;
      }
    }

    SettingsHolder settings = Environment.current();

    // A denial has three outcomes. An authenticated user gets an IncludeException. A request with
    // a response but no authenticated user gets a 401, the response is ended, and
    // AccessDeniedException is thrown. Without a response, a plain IncludeException is thrown.
    if (allowed == 0) {
      if ((settings != null) && (settings.getResponse() != null)) {
        if ((settings.getUser() != null) && (settings.isAuthenticated())) {
          throw new IncludeException("rsb:restrict", "User [" + (settings == null ? "No User" : settings.getUser()) + "] is not allowed to access to this resource. " + denyReason, script.element);
        }

        settings.getResponse().sendError(401, "Access denied. " + denyReason);
        settings.getResponse().end();
        throw new AccessDeniedException(new IncludeException("rsb:restrict", "Authentication is required for access to this resource. " + denyReason, script.element));
      }

      throw new IncludeException("rsb:restrict", "This user is not allowed access to the requested resource." + denyReason, script.element);
    }

    // A conditional script may run when included, but not when requested directly. If the request
    // path's file name equals the script's file name (case-insensitive), a 401 is sent and nothing
    // runs.
    if (unconditional == 0) {
      String empty = "";
      if ((settings != null) && (settings.getRequest() != null)) {
        String userName = RsbUtils.getFileName(settings.getRequest().getPath()).toLowerCase();
        if (RsbUtils.getFileName(script.location.toLowerCase()).equals(userName)) {
          settings.getResponse().sendError(401, "Access denied");
          settings.getResponse().end();
          return;
        }
      }

    }

    String httpMethod = context.getItem().getAttribute("data:httpmethod");
    // If either side is missing, no filtering happens. Example: method "get,post" runs for "post"
    // and returns silently for "delete".
    if ((script.method != null) && (httpMethod != null)) {
      String[] methods = Base64Encoder.split(script.method, ",", true, false);
      int matched = 0;
      for (int index = 0; index < methods.length; index++) {
        if (methods[index].equals(httpMethod))
          matched = 1;
      }
      if (matched == 0) {
        return;
      }
    }

    // Only filled when empty. Child method names are joined with ", ", and empty ones are skipped;
    // for example, children "get", "" and "post" give "get, post".
    if (StringUtil2.isNullOrEmpty(script.info.getMethods()))
    {
      String names = "";
      for (int idx = 0; idx < script.children.size(); idx++) {
        ScriptElement child = (ScriptElement)script.children.elementAt(idx);
        if ((child.method == null) || (child.method.equals("")))
          continue;
        if (!names.equals("")) {
          names = names + ", ";
        }
        names = names + child.method;
      }
      script.info.setMethods(names);
    }

    // The body runs only for a top-level or connector-hosted script, a "*" operation, or an
    // operation equal to the location. Otherwise the call does nothing.
    if ((script.element == null) || (script.element.getParent() == null) || (script.element.getParent().getName().equals("rsb:connector")) || (script.operation.equals("*")) || (script.location.equals(script.operation))) {
      // Info mode writes the script's description instead of executing it.
      if ((context.page.mode == null) || (!context.page.mode.equals("info")))
      {
        try {
          // A cache hit returns early; the finally clause still runs executeFinally.
          if (script.cache != null) {
            script.cache.execute(context);

            if (script.cache.isCached()) {
              return;
            }

          }

          if (script.dynamic)
          {
            ItemSlot result = null;

            // .rsd and .rsc locations use validated input reading, while others read inputs
            // without validation.
            if ((script.location != null) && ((script.location.endsWith(".rsd")) || (script.location.endsWith(".rsc"))))
            {
              result = script.info.readValidatedInputs(context.getInputItem(), context);
            }
            else {
              result = script.info.readInputs(context.getInputItem(), context);
            }
            ItemSlot input = context.getNamedItem("_input");
            ItemSlot params = context.getItem();
            // Copies each paramNames/paramValues pair into the current item, stopping when the
            // names run out.
            for (int index = 0; index >= 0; index++) {
              if (index >= script.info.paramNames.size())
                break;
              params.setAttribute((String)script.info.paramNames.elementAt(index), (String)script.info.paramValues.elementAt(index));
            }

            // With clearInput set, _input loses its label and old contents before the freshly read
            // inputs are copied in.
            if (context.getOptions().clearInput) {
              input.setLabel((String)null);
              input.clear();
            }
            input.copyFrom(result);
          }

          // Without a language the child keywords run directly. A BreakSignal ends them quietly,
          // and other failures go through the catch handlers, with non-SqlExceptions wrapped as
          // "system" errors.
          if (script.language == null)
            try {
              script.executeChildren(context);
            }
            catch (BreakSignal bsr)
            {
            }
            catch (SqlException sqlEx) {
              script.processException(sqlEx, context);
            }
            catch (Exception ex) {
              script.processException(new SqlException("system", ExceptionFormatter.format(ex)), context);
            }
          else
          {
            // A language script needs the element to collect its text.
            if (script.element == null) {
              throw new SqlException("rsb:script", "Compiled script doesn't support language attribute.");
            }
            String language = script.language;
            // A language name without a dot gets "Execute" appended, so "js" runs the operation
            // "jsExecute", while a dotted name is used as is.
            if (script.language.indexOf(46) == -1)
              language = script.language + "Execute";
            StringBuffer buffer = new StringBuffer();
            // Text from enclosing scripts for this language comes first. Then either the inline
            // body or every ScriptText child follows, and each such child is marked consumed.
            script.appendScriptText(buffer, script.language);
            Vector vector = script.element.getChildren();
            if ((script.scriptBody == null) || (script.scriptBody.equals("")))
            {
              Enumeration enumeration2 = vector.elements();
              while (enumeration2.hasMoreElements()) {
                RsbElement childElement = (RsbElement)enumeration2.nextElement();
                if ((childElement.keyword instanceof ScriptText)) {
                  ScriptText text = (ScriptText)childElement.keyword;
                  text.consumed = true;
                  buffer.append(ScriptText.render(text, null));
                }

              }

            }
            else
            {
              buffer.append(script.scriptBody);
            }

            // The operation receives the script text, page file and default prefix, followed by
            // all attributes of the current item.
            ItemSlot result = new ItemSlot();
            result.addAttribute("rsb:script", buffer.toString());
            result.addAttribute("_rsbfile", context.page.file);
            if (script.info != null)
              result.addAttribute("rsb:defaultprefix", script.info.getDefaultPrefix());
            result.copyFrom(context.getItem());
            context.executeOperation(language, null, null, null, result);
          }

          if (script.cache != null)
            script.cache.finishCache(context, null);
        }
        catch (Exception ex) {
          // The cache is told about the failure before rethrowing. SqlExceptions pass through
          // unchanged, and others are wrapped with their stack trace.
          if (script.cache != null)
            script.cache.finishCache(context, ex);
          if ((ex instanceof SqlException)) {
            throw ((SqlException)ex);
          }
          throw new SqlException("rsb:script", ex.getMessage(), RsbUtils.getStackTrace(ex));
        } finally {
          script.executeFinally(context);
        }
      }
      else
      {
        // Falls back to a generic info for iqy or wsdl formats and throws for any other format. On
        // success, mode is reset so later scripts execute normally.
        if (script.info != null)
          script.info.writeInfo(context);
        else {
          String hint = context.page.format;
          if ((hint != null) && ((hint.equals("iqy")) || (hint.equals("wsdl")))) {
            new EntityType("rsbscript").writeInfo(context);
          }
          else {
            throw new IncludeException("rsb:script", "Info is not available for the called operation.", script.element);
          }
        }
        context.page.mode = null;
      }
    }
  }

  /**
   * Runs each child element's keyword in document order, skipping children without one; a script
   * with no element runs nothing.
   */
  protected void executeChildren(RenderContext context) throws SqlException
  {
    if (this.element == null) {
      return;
    }
    Enumeration enumeration = this.element.getChildren().elements();

    while (enumeration.hasMoreElements()) {
      Executable executable = (Executable)((RsbElement)enumeration.nextElement()).keyword;

      if (executable != null)
        executable.execute(context);
    }
  }

  protected void executeFinally(RenderContext context)
    throws SqlException
  {
    if (this.finallyBlock != null) {
      this.finallyBlock.execute(context);
    }
  }

  /**
   * Each handler receives the exception and runs, and the first one that reports it caught stops
   * the loop. If none catches it, the same exception is rethrown, so a normal return is always
   * true.
   */
  protected boolean processException(SqlException ex, RenderContext context) throws SqlException {
    boolean handled = false;

    for (int i = 0; i < this.exceptionHandlers.size(); i++) {
      CatchBlock handler = (CatchBlock)this.exceptionHandlers.elementAt(i);

      handler.setException(ex);

      handler.execute(context);

      if (handled = handler.isCaught()) {
        break;
      }

    }

    if (!handled) {
      throw ex;
    }

    return true;
  }

  // Enclosing scripts contribute their text for the same language first.
  private void appendScriptText(StringBuffer buffer, String name) { if (this.element.getParent() != null) {
      RsbElement parent = this.element.getParent();
      if ((parent.keyword != null) && ((parent.keyword instanceof ScriptElement))) {
        ((ScriptElement)parent.keyword).appendScriptText(buffer, name);
      }
    }
    // Fragments come from include children of this exact language name.
    if (this.textFragments.get(name) != null)
      buffer.append((String)this.textFragments.get(name));
  }

  /**
   * Follows the chain of single-child wrapper scripts down to the first one that has its own
   * cache.
   */
  public CacheKeyWord getCache() {
    if (this.element == null) {
      return null;
    }
    Vector nested = this.element.getChildren();
    if ((this.cache == null) && (nested.size() == 1) && ((((RsbElement)nested.elementAt(0)).keyword instanceof ScriptElement)))
    {
      return ((ScriptElement)((RsbElement)nested.elementAt(0)).keyword).getCache();
    }return this.cache;
  }

  /**
   * Delegates through a wrapper like getCache. Otherwise it rebuilds the method list from child
   * scripts on every call and overwrites whatever info held.
   */
  public EntityType getInfo()
  {
    if (this.element != null) {
      Vector nested = this.element.getChildren();
      if ((this.info == null) && (nested.size() == 1) && ((((RsbElement)nested.elementAt(0)).keyword instanceof ScriptElement)))
      {
        return ((ScriptElement)((RsbElement)nested.elementAt(0)).keyword).getInfo();
      }

      String names = "";
      for (int idx = 0; idx < this.children.size(); idx++) {
        ScriptElement child = (ScriptElement)this.children.elementAt(idx);
        if ((child.method == null) || (child.method.equals("")))
          continue;
        if (!names.equals("")) {
          names = names + ", ";
        }
        names = names + child.method;
      }

      if (this.info != null) {
        this.info.setMethods(names);
      }
    }

    return this.info;
  }

  public String getLocation() {
    return this.location;
  }

  /**
   * Handlers, info, cache, directives and the finally block are removed from the element, so
   * executeChildren never runs them as ordinary children. Nested scripts stay in place and are
   * also recorded. Repeating info, cache or finally throws. Includes with no language or no
   * content are ignored.
   */
  @Override
  public void parseChild(RsbElement child) throws IncludeException
  {
    if ((child.keyword instanceof CatchBlock)) {
      this.element.removeChild(child);
      this.exceptionHandlers.addElement(child.keyword);
    }
    else if ((child.keyword instanceof InfoKeyWord)) {
      if (this.info != null) {
        throw new IncludeException("rsb:script", "rsb:info can not be repeated within a rsb:script section.", this.element);
      }

      this.info = ((InfoKeyWord)child.keyword).getInfo();
      this.element.removeChild(child);
    }
    else if ((child.keyword instanceof ScriptElement)) {
      ScriptElement childScript = (ScriptElement)child.keyword;

      this.children.addElement(childScript);
    }
    else if ((child.keyword instanceof CacheKeyWord)) {
      if (this.cache != null) {
        throw new IncludeException("rsb:script", "rsb:cache can not be repeated within a rsb:script section.", this.element);
      }

      this.cache = ((CacheKeyWord)child.keyword);
      this.element.removeChild(child);
    }
    else if ((child.keyword instanceof RestrictKeyWord)) {
      addDirective((RestrictKeyWord)child.keyword);
      this.element.removeChild(child);
    }
    else if ((child.keyword instanceof RsbFinallyKeyWord)) {
      if (this.finallyBlock != null) {
        throw new IncludeException("rsb:script", "rsb:finally can not be repeated within a rsb:script section.", this.element);
      }

      this.finallyBlock = ((RsbFinallyKeyWord)child.keyword);
      this.element.removeChild(child);
    }
    else if ((child.keyword instanceof IncludeTag)) {
      IncludeTag include = (IncludeTag)child.keyword;

      String key = include.getLanguage();
      if (key != null) {
        String value = include.getFileContent();
        if (value != null)
          if (this.textFragments.containsKey(key))
            this.textFragments.put(key, (String)this.textFragments.get(key) + value);
          else
            this.textFragments.put(key, value);
      }
    }
  }

  // A script without its own info whose only child is another script delegates to that child.
  private ScriptElement getWrappingScript() {
    Vector nested = this.element.getChildren();
    if ((this.info == null) && (nested.size() == 1) && ((((RsbElement)nested.elementAt(0)).keyword instanceof ScriptElement)))
    {
      return (ScriptElement)((RsbElement)nested.elementAt(0)).keyword;
    }return null;
  }

  /**
   * Builds a script with no element or location; executeScript treats a missing element as
   * top-level and refuses a language for it.
   */
  public ScriptElement(String method, String language, String scriptBody, String operation)
  {
    this.method = method;
    this.language = language;
    this.scriptBody = scriptBody;
    this.operation = operation;
  }

  public void setInfo2(EntityType info) {
    this.info = info;
  }

  public void setCache2(CacheKeyWord cache) {
    this.cache = cache;
  }

  /**
   * Emits a statement that constructs the root keyword from method, language, body and operation.
   * When there are children, handlers or a finally block, their bodies are emitted as delegates;
   * otherwise null placeholders are emitted. File, directory, info, cache and directives are then
   * set before a final Exec call.
   */
  @Override
  public void writeCode(CodeWriter writer)
    throws SqlException
  {
    ScriptElement wrapper = getWrappingScript();
    if (wrapper != null) {
      wrapper.writeCode(writer);
      return;
    }

    writer.markElement("rsb:root").newLine();

    String root = writer.declareVariable("RSBRootKeyWord", new Object[] { this.method, this.language, this.scriptBody, this.operation });

    if ((this.element.getChildren().size() > 0) || (this.exceptionHandlers.size() > 0) || (this.finallyBlock != null)) {
      writer.indentBy(1).append("/*@*/) {/*@*/").newLine().indent();

      writeExec(writer, true);
      writeProcessException(writer, true);
      writeExecFinally(writer, true);

      writer.outdent().append("/*@*/}/*@*//*#)#*/");
    }
    else
    {
      writer.indentBy(1).append("/*#, null, null, null#*/)");
    }

    writer.endStatement();
    writer.append(root).append(".setFileBeingParsed(getFileBeingParsed())").endStatement();
    writer.append(root).append(".setWorkingDirectory(getWorkingDirectory())").endStatement();
    if (getInfo() != null) {
      writeInfo(writer, root);
    }

    if (this.cache != null) {
      writeCache(writer, root);
    }

    if (this.directives.size() > 0) {
      writeDirectives(writer, root);
    }

    writer.appendFormat("RSBRootKeyWord.Exec({0}, {1})", new String[] { root, writer.getContextVariable() }).endStatement();
  }

  /**
   * Emits a constructor that passes the four attribute values to super and then configures info,
   * cache and directives on this.
   */
  public void writeConstructor(CodeWriter writer, String name) throws SqlException
  {
    ScriptElement wrapper = getWrappingScript();
    if (wrapper != null) {
      wrapper.writeConstructor(writer, name);
      return;
    }

    writer.appendFormat("public /*@*/{0}/*@*//*#{0}#*/() throws RSBException ", new String[] { name }).append("{").newLine().indent();

    writer.appendCall("super", this.method, this.language, this.scriptBody, this.operation).endStatement();

    if (getInfo() != null) {
      writeInfo(writer, "this");
    }

    if (this.cache != null) {
      writeCache(writer, "this");
    }

    if (this.directives.size() > 0) {
      writeDirectives(writer, "this");
    }

    writer.outdent().append("}").newLine().newLine();
  }

  /**
   * In delegate mode the method is written as a delegate argument; otherwise it is written as an
   * override. Only the override form adds the request checks below.
   */
  public void writeExec(CodeWriter writer, boolean delegate) throws SqlException {
    ScriptElement wrapper = getWrappingScript();
    if (wrapper != null) {
      wrapper.writeExec(writer, delegate);

      return;
    }

    Vector nested = this.element.getChildren();

    if (nested.size() > 0)
    {
      if (delegate) {
        writer.append("/*#, delegate#*//*@*/");
      }
      else {
        writer.append("/*#override#*/").newLine();
      }
      writer.append("protected void exec");

      if (delegate) {
        writer.append("/*@*/");
        writer.beginDelegate();
      }

      writer.append("(RSBIntContext ").appendContextVariable().append(") throws RSBException {").newLine().indent();

      if (!delegate) {
        // PreventCSRF defaults to "true" but is emitted only when info exists. The emitted code
        // acts only for the outermost script: it sets 403 and returns when the referer is empty or
        // lacks "://" plus the host.
        String preventCsrf = this.info != null ? this.info.getAttribute("PreventCSRF", "true") : "true";
        if ((this.info != null) && (preventCsrf.equalsIgnoreCase("true"))) {
          writer.append("RSBHttpContext context = WebHttpContext.current();\n    if (context != null && ctxi.eitem.executingScript.size() <= 1) {\n      RSBHttpRequest request = context.getRequest();\n      if (request != null) {\n        String referer = request.getHeaderValue(\"referer\");\n        String host = request.getHeaderValue(\"host\");\n        if (CRSBUtils.isNullOrEmpty(referer) || !referer.contains(\"://\" + (host == null ? \"\" : host))) {\n          RSBHttpResponse response = context.getResponse();\n          if (response != null) {\n            response.setStatusCode(403);\n          }\n          return;\n        }\n      }\n    }");
          writer.newLine();
        }
        String frameOptions = this.info != null ? this.info.getAttribute("X-Frame-Options", "SAMEORIGIN") : "SAMEORIGIN";
        // Without info, SAMEORIGIN is emitted. With info, an empty value or "Any" suppresses the
        // header.
        if ((this.info == null) || ((!RsbUtils.isEmpty(frameOptions)) && (!frameOptions.equalsIgnoreCase("Any")))) {
          writer.append(new StringBuilder().append("RSBHttpContext context2 = WebHttpContext.current();\n    if (context2 != null && ctxi.eitem.executingScript.size() <= 1) {\n      RSBHttpResponse response = context2.getResponse();\n      response.appendHeader(\"X-Frame-Options\", \"").append(frameOptions).append("\");\n").append("    }").toString());
          writer.newLine();
        }

      }

      Enumeration enumeration = nested.elements();
      while (enumeration.hasMoreElements()) {
        Executable child = (Executable)((RsbElement)enumeration.nextElement()).keyword;

        if (child != null) {
          child.writeCode(writer);
        }
      }

      writer.outdent().append("}").newLine().newLine();
      if (delegate)
        writer.endDelegate();
    }
    else if (delegate) {
      writer.append("/*#, null#*/");
    }
  }

  /**
   * Emits the compiled form of processException: a caughtEx flag, each handler's code inside
   * conditional markers, and a rethrow when nothing caught the exception.
   */
  public void writeProcessException(CodeWriter writer, boolean delegate) throws SqlException
  {
    ScriptElement wrapper = getWrappingScript();
    if (wrapper != null) {
      wrapper.writeProcessException(writer, delegate);

      return;
    }

    if (this.exceptionHandlers.size() > 0)
    {
      if (delegate) {
        writer.append("/*#, delegate#*//*@*/");
      }
      else {
        writer.append("/*#override#*/").newLine();
      }
      writer.append("protected boolean processException");
      if (delegate) {
        writer.append("/*@*/");
        writer.beginDelegate();
      }
      writer.append("(RSBException exr, RSBIntContext ").appendContextVariable().append(") throws RSBException {").newLine().indent();

      writer.append("boolean caughtEx = false").endStatement();
      writer.append("/*##if !OFFICE365#*/").newLine();

      for (int i = 0; i < this.exceptionHandlers.size(); i++) {
        CatchBlock handler = (CatchBlock)this.exceptionHandlers.elementAt(i);

        handler.writeCode(writer);
      }

      writer.append("/*##endif#*/").newLine();
      writer.append("if(!caughtEx) throw exr").endStatement();
      writer.append("return true").endStatement();

      writer.outdent().append("}").newLine().newLine();

      if (delegate)
        writer.endDelegate();
    }
    else if (delegate)
      writer.append("/*#, null#*/");
  }

  /**
   * Same delegate/override scheme as writeExec, with the finally block's code as the body.
   */
  public void writeExecFinally(CodeWriter writer, boolean delegate)
    throws SqlException
  {
    ScriptElement wrapper = getWrappingScript();
    if (wrapper != null) {
      wrapper.writeExecFinally(writer, delegate);

      return;
    }

    if (this.finallyBlock != null)
    {
      if (delegate) {
        writer.append("/*#, delegate#*//*@*/");
      }
      else {
        writer.append("/*#override#*/").newLine();
      }
      writer.append("protected void execFinally");
      if (delegate) {
        writer.append("/*@*/");
        writer.beginDelegate();
      }
      writer.append("(RSBIntContext ").appendContextVariable().append(") throws RSBException {").newLine().indent();

      this.finallyBlock.writeCode(writer);

      writer.outdent().append("}").newLine().newLine();
      if (delegate)
        writer.endDelegate();
    }
    else if (delegate)
      writer.append("/*#, null#*/");
  }

  /**
   * Emits a new info object, enables default validation, restores it from the serialized info,
   * then sets the method list and attaches it to the named target.
   */
  private void writeInfo(CodeWriter writer, String name)
    throws SqlException
  {
    if (getInfo() != null) {
      String infoName = writer.declareVariable("RSBInfoImpl", new Object[] { this.info.getName() });
      writer.endStatement();

      writer.append(infoName).append(".setDefaultValidate(true)").endStatement();
      writer.append(infoName).append(".deserializeFromString(").appendLiteral(this.info.serialize()).append(")").endStatement();
      writer.append(infoName).append(".setMethods(").appendLiteral(this.info.getMethods()).append(")").endStatement();

      writer.appendFormat("{0}.setInfo({1})", new String[] { name, infoName }).endStatement();
    }
  }

  private void writeCache(CodeWriter writer, String name) throws SqlException
  {
    if (this.cache != null)
      writer.appendFormat("{0}.setCache({1})", new String[] { name, this.cache.computeKey(writer) }).endStatement();
  }

  /**
   * One addAllowDirective statement per kept directive, in parse order.
   */
  private void writeDirectives(CodeWriter writer, String name) throws SqlException
  {
    Enumeration enumeration = this.directives.elements();
    while (enumeration.hasMoreElements()) {
      RestrictKeyWord directive = (RestrictKeyWord)enumeration.nextElement();

      writer.appendFormat("{0}.addAllowDirective({1})", new String[] { name, directive.compile(writer) }).endStatement();
    }
  }

  public String getAlias()
  {
    return this.alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public String getPath() {
    return this.location;
  }

  /**
   * The new location is also passed to the cache and to every directive.
   */
  public void setLocation(String location) {
    this.location = location;

    if (this.cache != null) {
      this.cache.setSourcePath(location);
    }

    if (this.directives != null)
      for (int i = 0; i < this.directives.size(); i++)
        ((RestrictKeyWord)this.directives.get(i)).setResourcePath(location);
  }

  /** The script itself (the OData handler reads its location). */
  public ScriptElement getScript() {
    return this;
  }
}
