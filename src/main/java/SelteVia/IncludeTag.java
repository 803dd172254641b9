package SelteVia;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Utility class to keep working directory and language attribute and execute the statement.
 */
public class IncludeTag implements Executable {
  private RsbElement context;
  private Expression fileRef;
  /**
   * Shared by getFileContent (String values keyed by the resolved path) and loadScript
   * (RichTemplate values keyed by the name as passed in).
   */
  private Hashtable contentCache = new Hashtable();
  private boolean resolveLocal = false;
  private String language = null;
  private boolean preloaded = false;
  private String workingDirectory = null;

  /**
   * Create a new IncludeTag instance.
   * @param reference the element that represents this class.
   * @throws IncludeException generic exception.
   */
  public IncludeTag(RsbElement reference) throws IncludeException {
    context = reference;
    workingDirectory = context.document.getWorkingDirectory();

    Enumeration e = context.attributes.elements();
    while(e.hasMoreElements()) {
      RsbAttribute ra = (RsbAttribute) e.nextElement();

      String name = ra.getName();
      String value = ra.getValue();

      // Only "file"/"document" are matched case-insensitively, and all names match by prefix. So
      // "filename" also sets fileRef, and the last matching attribute wins.
      if (name.toLowerCase().startsWith("file") || name.toLowerCase().startsWith("document"))
        fileRef = new Expression(value, context);
      else if (name.startsWith("resolvelocal")) {
        if (value.toLowerCase().equals("true"))
          resolveLocal = true;
      }
      else if (name.startsWith("language")) {
        language = value;
      }
      else {
        // Any other attribute name rejects the tag when it is built, not when it runs.
        throw new IncludeException("rsb:include", "Unknown attribute " + name + ".", context);
      }
    }

    // With a language set, execute never runs the file. So a file must still be given for
    // writeCode and getFileContent to use.
    if (language != null &&
        (fileRef == null || fileRef.toString().equals("")))
      throw new IncludeException("rsb:include", "The file to be included must be specified when language is set.", context);
    else if (resolveLocal && language == null && fileRef != null ) {
      // Loaded at construction with no request context, so location resolution and the preloaded
      // lookup are skipped here.
      RichTemplate temp = this.loadScript(null, fileRef.toString());
      ScriptElement part = temp.getScript();
      context.getTarget().wrapped = part;
    }
  }

  /**
   * Executes the included file in a new scope; does nothing when a language is set.
   * @param rc the context of the request.
   * @throws SqlException if the include fails.
   */
  @Override
  public void execute(RenderContext rc) throws SqlException {
    // Returns before pushing a scope, so a language tag leaves the scope stack untouched.
    if (language != null)
    {
      return;
    }

    rc.pushScope();
    rc.setMode(context.mode);

    runInclude(this, rc);
  }

  /**
   * Loads the script contained in the file and executes it.
   * @param pit the include tag to run.
   * @param rc the context of the request.
   * @throws SqlException if the include fails.
   */
  public static void runInclude(IncludeTag pit, RenderContext rc) throws SqlException {
    // Checked again because runInclude is public and static and can be called without going
    // through execute.
    if (pit.language != null)
    {
      return;
    }
    else {
      RichTemplate template = pit.loadScript(rc, pit.fileRef.evaluate(rc));
      if (template != null) {
        //
        // Prevent circular inclusions.
        //
        if (rc.state.stack.size() > 200)
          throw new IncludeException("rsb:include", "Unable to include file because scripts circular " +
            "references.", pit.context);

        // Pushed only after the depth check, so nesting deeper than 201 templates throws instead
        // of recursing without end. The finally pops even when execution throws.
        rc.state.stack.push(template);
        try {
          template.execute(rc);
        } finally {
          rc.state.stack.pop();
        }
      }
    }
  }

  /**
   * Retrieves the language of the IncludeTag or NULL if it is not set.
   *
   * @return The language of the IncludeTag or NULL if not set.
   */
  public String getLanguage() {
    return language;
  }

  /**
   * Retrieves the contents of the file based on the location defined when constructing the IncludeTag.
   * @return The contents of the file.
   * @throws IncludeException generic exception.
   */
  public String getFileContent() throws IncludeException {
    // Always resolved against the working directory with no request context. The resolved path is
    // the cache key, so the file is read once per instance.
    String fname = RsbUtils.resolveAgainstBase(null, workingDirectory, fileRef.toString());

    if (contentCache.containsKey(fname)) {
      return (String) contentCache.get(fname);
    }
    else {
      String fileContent = null;
      try {
        fileContent = RsbUtils.readFileContent((OperationContext) null, fname);
      } catch (SqlException ex) {
        throw new IncludeException("rsb:include", "Unable to read the file specified in include." +
          ErrorFormatter.format(ex), context);
      }
    contentCache.put(fname, fileContent);
    return fileContent;
    }
  }

  /**
   * Loads the file and returns the script contained in the file.
   * @param rc the context of the request.
   * @param fname the file to load.
   * @return A script object containing the executions included in the file.
   * @throws IncludeException generic exception.
   */
  private RichTemplate loadScript(RenderContext rc, String fname) throws IncludeException {

    // Keeps the unresolved name for registration, except after '~' resolution, where it takes the
    // resolved path.
    String oldFile = fname;

    try {
      // Make sure we don't already have the script.
      String key = fname;
      // The key is the name before resolution. The cache is per instance, so the working directory
      // behind it does not change.
      if (contentCache.containsKey(key)) {
        return (RichTemplate)contentCache.get(key);
      }

      // A null or empty name yields no template instead of an error.
      if (fname == null || fname.equals("")) {
        return null;
      }

      //
      // A name containing ~ is resolved as a URL path; otherwise it is
      // resolved against the working directory.
      //
      String wd = workingDirectory;
      // 126 is the character code of '~'.
      if (fname.indexOf(126) != -1) {
        fname = RsbUtils.resolveUrlPath(rc, fname);
        oldFile = fname;
      }
      else if (wd != null) {
        fname = RsbUtils.resolveAgainstBase(rc, wd, fname);
      }

      //
      // Get base dir and file name for relative location.
      //
      String filePath = fname;
      String baseDir = RsbUtils.getParentPath(fname);
      // Without a request context, the parent path of the resolved name is used as the base
      // directory.
      if (rc != null) {
        ResolvedPath rp = RsbUtils.resolveFileLocation(rc, fname);
        baseDir = rp.baseDir;
        filePath = rp.filePath;
      }

      // resolveLocal overrides any derived base with the working directory, even when that is
      // null.
      if (resolveLocal)
        baseDir = wd;

      RichTemplate template = null;

      // Only the three-argument constructor sets preloaded. A failed lookup falls through to
      // compiling the file.
      if (preloaded) {
        //See if this file was pre-loaded as part of the template code.
        //If so, we can use it instead of having to re-compile the script.
        try {
          String tempName = RsbUtils.toRelativePath(fname);
          if (RsbUtils.isEmpty(tempName))
            tempName = fname;

          // The name is the namespace and class name derived from the relative path, or from the
          // full name when no relative path exists.
          tempName = CodeWriter.toNamespace(tempName) + "." + CodeWriter.toClassName(tempName);
          template = rc.findTemplate(tempName);

          //Register the preloaded template.
          TemplateLoader.register(rc, template, this.workingDirectory, oldFile);
        }
        catch (SqlException ex) {
          //ignore and create new one.
        }
      }

      if (template == null) {

        //
        // Try to load the template from the given path.
        //

        TemplateText text = null;

        text = new TemplateText(filePath, baseDir);

        text.load();
        template = text;

        // Links the loaded node to the tree in both directions. Tags built without an element skip
        // this.
        if (context != null) {
          context.addChild(text.node);
          text.node.setParent(context);
        }
      }

      if (template == null)
        return null;

      // Only successful loads are cached; a failed include is retried on the next call.
      contentCache.put(key, template);
      return template;

    }
    catch (Exception ex) {
      // Every failure, including ones from resolution, is reported as an IncludeException naming
      // the file as resolved so far.
      throw new IncludeException("rsb:include", "Could not include file " + fname + ". " +
        ErrorFormatter.format(ex), context);
    }
  }

  /**
   * Overloaded constructor when an IncludeTag instance is needed to provide a reference to a file, the language
   * it is written in, and the working directory (the directory where the file is located).
   *
   * @param filename The file to be included.
   * @param lang the language of the file to be included.
   * @param workingDir the working directory of the file to be included.
   * @throws IncludeException generic exception.
   */
  public IncludeTag(String filename, String lang, String workingDir) throws IncludeException {
    // No element is set here, so writeCode emits only the call and no element markup.
    this.preloaded = true;
    this.resolveLocal = false;

    if (filename != null)
      fileRef = new Expression(filename, null);

    this.language = lang;
    this.workingDirectory = workingDir;
  }

  /**
   * Generates invoke code to call the preloaded templates.
   * @param writer the code writer to write to.
   * @throws SqlException if writing fails.
   */
  @Override
  public void writeCode(CodeWriter writer) throws SqlException {
    if (context != null)
      writer.writeElement(context).newLine();

    writer.write("RSBIncludeKeyWord").write(".Exec(").writeArgs("RSBIncludeKeyWord", fileRef, language, "getWorkingDirectory()").write(", ").writeValue().write(")").endStatement();
  }
}
