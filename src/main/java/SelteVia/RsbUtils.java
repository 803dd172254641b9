package SelteVia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Helpers of the script engine: operation loading (loadOperation), file names and paths of
 * scripts, query strings, attribute references and small value checks.
 */
public class RsbUtils {
  /**
   * The handler of an operation name: a registered operation, a script URL (database://name ...),
   * or a script file of the working directory.
   */
  public static OutputHandler loadOperation(RenderContext context, String workingDirectory, String name) throws SqlException {
    ActionInterface action = OperationRegistry.create(name);
    if (action != null)
      return new RsbOperation(action);
    if (name.startsWith("http://") || name.startsWith("https://"))
      return new RemoteFeedCaller(name);
    if (name.indexOf("://") != -1)
      return new ResourceSource(context, name);
    String path = resolveAgainstBase(context, workingDirectory, name);
    if (path != null && new File(path).isFile())
      return new ResourceSource(context, path);
    throw new SqlException("rsb:call", "The operation " + name + " is not registered.");
  }

  /** The attribute reference of a name ("prefix:name" or a plain name), or null for one with white space. */
  public static ParsedName parseObjectName(String name) {
    return name != null && !name.matches(".*\\s.*") ? parseAttribute(name) : null;
  }

  /** The package an item's operation comes from ("rsb:package"), or "". */
  public static String getPackageName(ItemSlot item) {
    String name = item.getValue("rsb:package");
    return name == null ? "" : name;
  }

  /** A script kept by the program (database://name): one of the embedded scripts of ResourceRegistry. */
  public static String loadScript(String name) throws SqlException {
    String script;
    try {
      script = ResourceRegistry.getDefault().getScript(name);
    } catch (CacheException e) {
      throw new SqlException(e.getCode(), e.getMessage(), e);
    }
    if (script == null)
      throw new SqlException("rsb:parse", "The script " + name + " does not exist.");
    return script;
  }

  /** The text of a classpath resource. */
  public static String readResourceText(String name) throws SqlException {
    return readFileContent((OperationContext)null, "resource://" + name);
  }

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static boolean isNullOrEmpty(String s) {
    return isEmpty(s);
  }

  public static boolean isInteger(String s) {
    try {
      Long.parseLong(s.trim());
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public static boolean isNumber(String s) {
    try {
      Double.parseDouble(s.trim());
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public static int toInt(String s) {
    return StringUtil2.toInt(s == null ? null : s.trim(), 0);
  }

  public static int parseIntSafe(String s) {
    return toInt(s);
  }

  /** The simple class name of an operation. */
  public static String getClassName(Object o) {
    return o == null ? "" : o.getClass().getSimpleName();
  }

  /** An error code made from an operation name: "GoogleBigQueryAdo" gives "googlebigqueryado". */
  public static String toErrorCode(String name) {
    return name == null ? "" : name.toLowerCase();
  }

  /** An item name from a reference: "[out]" and "out" both give "out". */
  public static String toItemName(String s) {
    s = s.trim();
    if (s.startsWith("[") && s.endsWith("]"))
      s = s.substring(1, s.length() - 1);
    return s;
  }

  public static String getStackTrace(Throwable e) {
    return StringUtil2.stackTraceOf(e);
  }

  public static String getErrorDetails(Throwable e) {
    return StringUtil2.stackTraceOf(e);
  }

  public static boolean matchesPatternIgnoreCase(String value, String pattern) {
    if (value == null || pattern == null)
      return false;
    return WildcardMatcher.matchIgnoreCase(value, pattern);
  }

  /** Splits at the separator characters (whitespace and commas when null), trimming and dropping empty tokens. */
  public static Vector split(String s, String separators) {
    Vector result = new Vector();
    if (s == null)
      return result;
    StringTokenizer t = new StringTokenizer(s, separators == null ? ", \t\r\n" : separators);
    while (t.hasMoreTokens()) {
      String token = t.nextToken().trim();
      if (token.length() > 0)
        result.addElement(token);
    }
    return result;
  }

  public static Vector splitTokens(String s, String separators) {
    return split(s, separators);
  }

  public static String escape(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (IOException e) {
      return s;
    }
  }

  /** The XML escapes of a text; null stays null (the HTML writer tells a missing style sheet so). */
  public static String escapeXml(String s) {
    return s == null ? null : StringUtil2.escapeXml(s);
  }

  /** A name fit to key a script by: its hex MD5. */
  public static String encodeString(String s) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(StringUtil2.toBytes(s));
      StringBuffer hex = new StringBuffer();
      for (int i = 0; i < digest.length; i++)
        hex.append(String.format("%02x", Integer.valueOf(digest[i] & 0xff)));
      return hex.toString();
    } catch (Exception e) {
      return s;
    }
  }

  /** Decodes the value of a Basic authorization header ("Basic base64(user:password)"). */
  public static String decodeMode1(String header) {
    String value = header.trim();
    if (value.toLowerCase().startsWith("basic "))
      value = value.substring(6).trim();
    return new String(java.util.Base64.getDecoder().decode(value), java.nio.charset.StandardCharsets.UTF_8);
  }

  public static String getServerUrl() {
    return "";
  }

  public static String normalizeSlashes(String path) {
    return path == null ? null : path.replace('\\', '/');
  }

  public static String getCanonicalPath(String path) {
    try {
      return new File(path).getCanonicalPath();
    } catch (IOException e) {
      return path;
    }
  }

  /** The file name of a path without its directory. */
  public static String getFileName(String path) {
    if (path == null)
      return "";
    path = normalizeSlashes(path);
    return path.substring(path.lastIndexOf('/') + 1);
  }

  public static String resolvePath(String directory, String name) {
    return new File(directory, name).getPath();
  }

  public static String getParentPath(String path) {
    path = normalizeSlashes(path);
    int slash = path.lastIndexOf('/');
    return slash == -1 ? "" : path.substring(0, slash + 1);
  }

  public static String toRelativePath(String path) {
    return normalizeSlashes(path);
  }

  /** A path as given when absolute or a URL, else relative to the working directory. */
  public static String resolveAgainstBase(RenderContext context, String workingDirectory, String file) {
    if (file == null)
      return null;
    if (StringUtil2.isUrl(file) || new File(file).isAbsolute() || isEmpty(workingDirectory))
      return file;
    return new File(workingDirectory, file).getPath();
  }

  public static String resolveUrlPath(RenderContext context, String file) {
    return resolveAgainstBase(context, context == null ? null : context.settings.workingDirectory, file);
  }

  public static String resolveFile(String file) {
    return resolveUrlPath(null, file);
  }

  public static String resolveReference(RenderContext context, String file) {
    return resolveUrlPath(context, file);
  }

  public static ResolvedPath resolveFileLocation(RenderContext context, String file) {
    ResolvedPath location = new ResolvedPath();
    location.path = resolveUrlPath(context, file);
    location.baseDir = getParentPath(location.path);
    location.filePath = getFileName(location.path);
    return location;
  }

  /** The MD5 of a file's content, or "" when it can't be read. */
  public static String getFileHash(RenderContext context, String file) {
    try {
      return encodeString(StringUtil2.readFile(file));
    } catch (IOException e) {
      return "";
    }
  }

  /** Reads a script file, or a classpath resource named "resource://..." or "jar://...". */
  public static String readFileContent(OperationContext context, String file) throws SqlException {
    try {
      if (file.startsWith("resource://") || file.startsWith("jar://")) {
        String name = file.substring(file.indexOf("://") + 3);
        InputStream in = RsbUtils.class.getClassLoader().getResourceAsStream(name);
        if (in == null)
          throw new IOException("not found");
        try {
          return StringUtil2.getString(in.readAllBytes());
        } finally {
          in.close();
        }
      }
      return StringUtil2.readFile(file);
    } catch (IOException e) {
      throw new SqlException("rsb:read", "Unable to read the file " + file + ".", e);
    }
  }

  /** Reads a template file; the template name selects the layout the driver renders it with. */
  public static String readFileContent(OperationContext context, String file, String templateName) throws SqlException {
    return readFileContent((OperationContext)null, file);
  }

  /**
   * Parses "path#section?a=1&b=2": the parameters go into the item; with parts given, parts[0]
   * receives the path and parts[1] the section (null when absent). Without parts the whole text is
   * parameters.
   */
  public static void parseQueryString(String text, ItemSlot item, String[] parts) {
    if (text == null)
      return;
    String query = text;
    if (parts != null) {
      int q = text.indexOf('?');
      String path = q == -1 ? text : text.substring(0, q);
      query = q == -1 ? "" : text.substring(q + 1);
      int hash = path.indexOf('#');
      if (parts.length > 0)
        parts[0] = hash == -1 ? path : path.substring(0, hash);
      if (parts.length > 1)
        parts[1] = hash == -1 ? null : path.substring(hash + 1);
    }
    String[] pairs = StringUtil2.split(query, "&");
    for (int i = 0; i < pairs.length; i++) {
      if (pairs[i].length() == 0)
        continue;
      int eq = pairs[i].indexOf('=');
      String name = eq == -1 ? pairs[i] : pairs[i].substring(0, eq);
      String value = eq == -1 ? "" : pairs[i].substring(eq + 1);
      try {
        item.addAttribute(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
      } catch (Exception e) {
        item.addAttribute(name, value);
      }
    }
  }

  /** Parses the parameters of an operation's query text. */
  public static void parseQueryString(String query, ItemSlot item, String operation) {
    parseQueryString(query, item, (String[])null);
  }

  public static String toQueryString(ItemSlot item) {
    StringBuffer query = new StringBuffer();
    for (Enumeration e = item.getAttributeNames().elements(); e.hasMoreElements();) {
      String name = (String)e.nextElement();
      query.append(query.length() == 0 ? "" : "&").append(escape(name)).append('=').append(escape(item.getValue(name)));
    }
    return query.toString();
  }

  /** Parses an attribute reference "prefix:name#index" or a pattern "prefix:*". */
  public static ParsedName parseAttribute(String reference) {
    if (isEmpty(reference))
      return null;
    ParsedName parsed = new ParsedName();
    String name = reference.trim();
    int hash = name.indexOf('#');
    parsed.indexed = hash != -1 && hash < name.length() - 1;
    parsed.wildcard = name.indexOf('*') != -1;
    parsed.index = name;
    if (hash != -1)
      name = name.substring(0, hash);
    int colon = name.indexOf(':');
    if (colon != -1)
      parsed.prefix = name.substring(0, colon);
    parsed.name = name;
    parsed.key = name;
    return parsed;
  }

  /** "namespace:localName#index" with the local name in lower case unless case-sensitive. */
  public static AttributeDescriptor parseObjectNameOption(String reference, boolean caseSensitive) {
    ParsedName parsed = parseAttribute(reference);
    if (parsed == null)
      return null;
    String name = parsed.name;
    int colon = name.indexOf(':');
    parsed.namespace = colon == -1 ? null : name.substring(0, colon);
    parsed.localName = caseSensitive ? name.substring(colon + 1) : name.substring(colon + 1).toLowerCase();
    parsed.isMeta = parsed.wildcard;
    int hash = reference.indexOf('#');
    parsed.isArray = hash != -1;
    ((AttributeDescriptor)parsed).index = parsed.indexed ? StringUtil2.toInt(reference.substring(hash + 1), -1) : -1;
    return parsed;
  }

  public static java.util.Enumeration enumerateKeys(java.util.Map map) {
    return java.util.Collections.enumeration(map.keySet());
  }

  public static ParsedName parseFunctionArgs(String reference, java.util.Hashtable namespaces) {
    return parseAttribute(reference);
  }

  // ---- OData handler and HTML writers ----

  public static String decodeUrlSegment(String s) {
    try {
      return java.net.URLDecoder.decode(s, "UTF-8");
    } catch (Exception e) {
      return s;
    }
  }

  public static String encodeUrlSegment(String s) {
    try {
      return java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%24", "$").replace("%28", "(").replace("%29", ")").replace("%27", "'").replace("%2C", ",").replace("%3D", "=");
    } catch (Exception e) {
      return s;
    }
  }

  /** Switches a template source on for the run (see StringUtil2.containsTrace). */
  public static void openSource(String name, java.util.Vector templateSource) {
    if (!templateSource.contains(name))
      templateSource.addElement(name);
  }

  /**
   * Reads the arguments in the parentheses of a path segment ("Customers('John')", "Orders(a=1,b='x')")
   * into an item; an argument without a name is "_defaultVALUE". False when there are none.
   */
  public static boolean parseFunctionArgs(String path, ItemSlot values) {
    int open = path.indexOf('(');
    int close = path.indexOf(')', open + 1);
    if (open < 0 || close < 0)
      return false;
    String[] args = StringUtil2.split(path.substring(open + 1, close), false, ",", true);
    for (int i = 0; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      String name = eq > 0 ? args[i].substring(0, eq).trim() : "_defaultVALUE";
      String value = decodeUrlSegment((eq > 0 ? args[i].substring(eq + 1) : args[i]).trim());
      if (value.length() > 1 && value.startsWith("'") && value.endsWith("'"))
        value = value.substring(1, value.length() - 1).replace("''", "'");
      values.setAttribute(name, value);
    }
    return args.length > 0;
  }

  /** Reads form post data ("a=1&b=2") into an item. */
  public static void applyPostData(RenderContext context, ItemSlot item, String data, boolean overwrite) {
    parseQueryString(data, item, (String[])null);
  }

  /** Escapes a value's XML characters and puts the escape character before each of the given characters. */
  public static String escapeChars(String value, char[] chars, char escape) {
    String result = escapeXml(value);
    for (int i = 0; i < chars.length; i++)
      result = result.replace("" + chars[i], "" + escape + chars[i]);
    return result;
  }

  /** Whether the request's metadata option names a mode (the HTML writer asks for "ex_non_rss"). */
  public static boolean isSameText(String mode, RenderContext.Options options) {
    return options != null && StringUtil2.equalsIgnoreCase(mode, options.metadata);
  }

  /** Text for HTML: the XML escapes. */
  public static String htmlEncode(String s) {
    return escapeXml(s == null ? "" : s);
  }

  /** A parsed attribute name with its full name kept as qualifiedName. */
  public static ParsedName parseName(String name) {
    ParsedName parsed = parseAttribute(name);
    if (parsed != null)
      parsed.qualifiedName = name;
    return parsed;
  }

  public static boolean containsTrace(String name, RenderContext context) {
    return StringUtil2.containsTrace(name, context);
  }

  /** A URL without its query string. */
  public static String stripQuery(String url) {
    int q = url.indexOf('?');
    return q == -1 ? url : url.substring(0, q);
  }
}
