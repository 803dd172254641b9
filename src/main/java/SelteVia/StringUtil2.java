package SelteVia;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The package's string, path and conversion helpers. StringUtil, StringUtils, CacheStrings, Utils,
 * TextUtil, Base64Encoder and ByteUtil are these helpers under the names their parts use.
 */
public class StringUtil2 {
  public static final String NEWLINE = System.getProperty("line.separator");

  public static boolean isNullOrEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static boolean isEmpty(String s) {
    return isNullOrEmpty(s);
  }

  public static boolean isBlank(String s) {
    return s == null || s.trim().length() == 0;
  }

  public static String nullToEmpty(String s) {
    return s == null ? "" : s;
  }

  public static String nullToDefault(String s, String def) {
    return s == null ? def : s;
  }

  public static String ifNull(String s, String def) {
    return nullToDefault(s, def);
  }

  public static String orDefault(String s, String def) {
    return isNullOrEmpty(s) ? def : s;
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  public static boolean areEqual(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  public static boolean isEqual(String a, String b) {
    return areEqual(a, b);
  }

  public static boolean matches(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  public static boolean matchesIgnoreCase(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  /** Names match ignoring case and white space. */
  public static boolean namesMatch(String a, String b) {
    return equalsIgnoreCase(normalizeKey(a), normalizeKey(b));
  }

  /** A setting name without white space, in lower case. */
  public static String normalizeKey(String key) {
    return key == null ? null : key.replaceAll("\\s+", "").toLowerCase();
  }

  public static String normalize(String s) {
    return s == null ? null : s.trim().toUpperCase();
  }

  public static String replaceAll(String s, String regex, String replacement) {
    return s == null ? null : s.replaceAll(regex, replacement);
  }

  /** A LIKE pattern with its escapes (\_ \%) taken as the plain characters. */
  public static String unescapePattern(String pattern) {
    return pattern == null ? null : pattern.replace("\\_", "_").replace("\\%", "%");
  }

  // ---- numbers and booleans ----

  public static int toInt(String s, int def) {
    try {
      return s == null ? def : Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  public static int parseInt(String s, int def) {
    return toInt(s, def);
  }

  public static long toLong(String s, long def) {
    try {
      return s == null ? def : Long.parseLong(s.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  public static short toShort(String s, short def) {
    try {
      return s == null ? def : Short.parseShort(s.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  public static byte toByte(String s, byte def) {
    try {
      return s == null ? def : Byte.parseByte(s.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  public static double toDouble(String s, double def) {
    try {
      return s == null ? def : Double.parseDouble(s.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  public static double parseDouble(String s, double def) {
    return toDouble(s, def);
  }

  public static float toFloat(String s, float def) {
    return (float) toDouble(s, def);
  }

  /** "true", "yes", "on" and "1" are true, "false", "no", "off" and "0" false, anything else def. */
  public static boolean toBoolean(String s, boolean def) {
    if (s == null) return def;
    String v = s.trim().toLowerCase();
    if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1")) return true;
    if (v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0")) return false;
    return def;
  }

  public static boolean parseBoolean(String s, boolean def) {
    return toBoolean(s, def);
  }

  public static String fromInt(int i) {
    return String.valueOf(i);
  }

  public static String intToString(int i) {
    return String.valueOf(i);
  }

  public static String formatInt(int i) {
    return String.valueOf(i);
  }

  public static String formatLong(long l) {
    return String.valueOf(l);
  }

  public static String fromBoolean(boolean b) {
    return b ? "true" : "false";
  }

  /** A number without a trailing ".0" when it is whole. */
  public static String formatNumber(Number n) {
    if (n == null) return null;
    double d = n.doubleValue();
    if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) return String.valueOf((long) d);
    return n.toString();
  }

  // ---- splitting and formatting ----

  public static String[] split(String s, String delimiter) {
    return split(s, false, delimiter, false);
  }

  public static String[] split(String s, boolean trim) {
    return split(s, trim, ",", false);
  }

  public static String[] split(String s, boolean trim, char delimiter) {
    return split(s, trim, String.valueOf(delimiter), false);
  }

  public static String[] splitOn(String s, boolean trim, char delimiter) {
    return split(s, trim, String.valueOf(delimiter), false);
  }

  public static String[] split(String s, boolean trim, String delimiters) {
    return split(s, trim, delimiters, false);
  }

  /**
   * Splits at any of the delimiter characters. A null string gives null; trim trims each part;
   * skipEmpty drops the empty parts.
   */
  public static String[] split(String s, boolean trim, String delimiters, boolean skipEmpty) {
    if (s == null) return null;
    List<String> parts = new ArrayList<String>();
    StringBuilder part = new StringBuilder();
    for (int i = 0; i <= s.length(); i++) {
      if (i == s.length() || delimiters.indexOf(s.charAt(i)) >= 0) {
        String p = trim ? part.toString().trim() : part.toString();
        if (!(skipEmpty && p.length() == 0)) parts.add(p);
        part.setLength(0);
      } else {
        part.append(s.charAt(i));
      }
    }
    return parts.toArray(new String[0]);
  }

  public static String[] split(String s, String delimiters, boolean trim, boolean skipEmpty) {
    return split(s, trim, delimiters, skipEmpty);
  }

  /** Splits at the delimiter where it stands outside double quotes (a quoted value may hold it). */
  public static String[] splitOutsideQuotes(String s, char delimiter) {
    return s.split(java.util.regex.Pattern.quote(String.valueOf(delimiter)) + "(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
  }

  public static String format(String pattern, Object... args) {
    return new MessageFormat(pattern.replace("'", "''")).format(args);
  }

  public static String quote(String s) {
    return "\"" + escape(s, false) + "\"";
  }

  /** JSON string escaping; with forXml the markup characters are escaped too. */
  public static String escape(String s, boolean forXml) {
    if (s == null) return "";
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        case '\b': sb.append("\\b"); break;
        case '\f': sb.append("\\f"); break;
        default:
          if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
          else if (forXml && (c == '<' || c == '>' || c == '&')) sb.append(String.format("\\u%04x", (int) c));
          else sb.append(c);
      }
    }
    return sb.toString();
  }

  /** The text of a JSON string's contents with its escapes (\\n, \\", \\u00e9 ...) read. */
  public static String encodeValue(String s) {
    if (s == null || s.indexOf('\\') < 0) return s;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c != '\\' || i + 1 == s.length()) {
        sb.append(c);
        continue;
      }
      char e = s.charAt(++i);
      switch (e) {
        case 'n': sb.append('\n'); break;
        case 'r': sb.append('\r'); break;
        case 't': sb.append('\t'); break;
        case 'b': sb.append('\b'); break;
        case 'f': sb.append('\f'); break;
        case 'u': sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
        default: sb.append(e);
      }
    }
    return sb.toString();
  }

  public static String escapeXml(String s) {
    if (s == null) return "";
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public static String urlEncode(String s) {
    try {
      return s == null ? "" : URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      throw new ErrorFormatter(e);
    }
  }

  public static String encodeBase64(String s) {
    return s == null ? null : Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
  }

  public static String encodeBytes(byte[] b) {
    return b == null ? null : Base64.getEncoder().encodeToString(b);
  }

  /** Masks the values of password, token and secret settings in a connection string. */
  public static String maskSecrets(String connection) {
    if (connection == null) return null;
    return connection.replaceAll("(?i)((?:[^;=]*(?:password|token|secret|pwd)[^;=]*)=)[^;]*", "$1*****");
  }

  public static String maskSensitiveValue(String key, String value) {
    return maskSecrets(key + "=" + value).substring(key.length() + 1);
  }

  // ---- errors and names ----

  public static String getMessage(Throwable e) {
    return ErrorFormatter.format(e);
  }

  public static String getErrorMessage(Throwable e) {
    return ErrorFormatter.format(e);
  }

  public static String errorMessage(Throwable e) {
    return ErrorFormatter.format(e);
  }

  public static String describe(Throwable e) {
    return ErrorFormatter.format(e);
  }

  public static String stackTraceOf(Throwable e) {
    StringWriter sw = new StringWriter();
    e.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  /** The simple class name of an object, which is the name a formatter or keyword reports. */
  public static String getClassName(Object o) {
    return o.getClass().getSimpleName();
  }

  public static String getName(Object o) { return getClassName(o); }
  public static String nameOf(Object o) { return getClassName(o); }
  public static String sourceName(Object o) { return getClassName(o); }
  public static String functionName(Object o) { return getClassName(o); }
  public static String getFunctionName(Object o) { return getClassName(o); }
  public static String formatterName(Object o) { return getClassName(o); }
  public static String getFormatterName(Object o) { return getClassName(o); }

  // ---- files and paths ----

  public static boolean fileExists(String path) {
    return path != null && new File(path).isFile();
  }

  public static boolean pathExists(String path) {
    return path != null && new File(path).exists();
  }

  public static boolean deleteFile(String path) {
    return path != null && new File(path).delete();
  }

  public static String readFile(String path) throws IOException {
    return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
  }

  /** Appends the text as one line to the file; with no file there is nothing to write. */
  public static void appendToFile(String text, String path) throws CacheException {
    if (isNullOrEmpty(path)) return;
    try (FileWriter w = new FileWriter(path, true)) {
      w.write(text + NEWLINE);
    } catch (IOException e) {
      throw new CacheException("appendToFile", e.getMessage(), e);
    }
  }

  public static boolean isUrl(String path) {
    return path != null && Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]+://").matcher(path).find();
  }

  public static boolean isAbsolutePath(String path) {
    return path != null && (new File(path).isAbsolute() || path.startsWith("/") || path.startsWith("\\"));
  }

  public static String combinePath(String dir, String name) {
    if (isNullOrEmpty(dir)) return name;
    if (isNullOrEmpty(name)) return dir;
    if (isAbsolutePath(name) || isUrl(name)) return name;
    return new File(dir, name).getPath();
  }

  public static String normalizePath(String path) {
    return path == null ? null : new File(path).getPath();
  }

  /** The file extension with its dot, or "" when there is none. */
  public static String getExtension(String path) {
    if (path == null) return "";
    String name = new File(path).getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot);
  }

  /** The file name without its folder and extension. */
  public static String getBaseName(String path) {
    if (path == null) return null;
    String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public static String nowIsoTimestamp() {
    return java.time.OffsetDateTime.now().toString();
  }

  /** Waits on a monitor for the given milliseconds; with ignoreInterrupt an interruption is swallowed. */
  public static void waitOn(Object monitor, int millis, boolean ignoreInterrupt) {
    synchronized (monitor) {
      try {
        monitor.wait(millis);
      } catch (InterruptedException e) {
        if (!ignoreInterrupt) Thread.currentThread().interrupt();
      }
    }
  }

  // ---- bytes and text ----

  public static byte[] toBytes(String s) {
    return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
  }

  public static byte[] stringToBytes(String s) {
    return s == null ? null : s.getBytes(StandardCharsets.ISO_8859_1);
  }

  public static byte[] toAsciiBytes(String s) {
    return stringToBytes(s);
  }

  public static String bytesToString(byte[] b) {
    return b == null ? null : new String(b, StandardCharsets.ISO_8859_1);
  }

  public static String bytesToString(byte[] b, int offset, int length) {
    return new String(b, offset, length, StandardCharsets.ISO_8859_1);
  }

  public static String getString(byte[] b) {
    return b == null ? null : new String(b, StandardCharsets.UTF_8);
  }

  public static String decodeString(byte[] b) {
    return getString(b);
  }

  public static byte[] encode(String s) {
    return toBytes(s);
  }

  public static String encode(byte[] b) {
    return getString(b);
  }

  public static byte[] encode(byte[] b, int offset, int length) {
    return copyRange(b, offset, length);
  }

  public static byte[] copyRange(byte[] b, int offset, int length) {
    byte[] r = new byte[length];
    System.arraycopy(b, offset, r, 0, length);
    return r;
  }

  public static byte[] copyOf(byte[] b) {
    return b == null ? null : b.clone();
  }

  public static byte[] copyBytes(byte[] b) {
    return copyOf(b);
  }

  public static byte[] copy(byte[] b) {
    return copyOf(b);
  }

  public static boolean bytesEqual(byte[] a, byte[] b) {
    return java.util.Arrays.equals(a, b);
  }

  public static String toHex(int i) {
    return Integer.toHexString(i);
  }

  public static String substring(String s, int begin, int end) {
    return s.substring(begin, end);
  }

  public static String substringFrom(String s, int begin) {
    return s.substring(begin);
  }

  /** Writes the low count bytes of value into b at offset, least significant first. */
  public static void putLong(long value, byte[] b, int offset, int count) {
    for (int i = 0; i < count; i++) b[offset + i] = (byte) (value >>> (8 * i));
  }

  /** Reads count bytes of b at offset, least significant first. */
  public static long getLong(byte[] b, int offset, int count) {
    long value = 0;
    for (int i = count - 1; i >= 0; i--) value = (value << 8) | (b[offset + i] & 0xFF);
    return value;
  }

  /** True when both names are null or equal ignoring case. */
  public static boolean namesEqual(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /** Refuses a name that is not one of the given names (ignoring case). */
  public static void validate(String name, String[] names) throws CacheException {
    for (String candidate : names)
      if (candidate.equalsIgnoreCase(name))
        return;
    throw new InvalidArgumentException(ErrorFactory.localize("Invalid column name: {0}.", name));
  }

  public static long parseLong(String s, long def) {
    return toLong(s, def);
  }

  public static String valueOrDefault(String s, String def) {
    return orDefault(s, def);
  }

  /** The keys of a map as an Enumeration. */
  public static java.util.Enumeration keys(java.util.Map map) {
    return java.util.Collections.enumeration(map.keySet());
  }

  // ---- response writers ----

  public static boolean isSameText(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  /** Whether a run switched a template source on (see RsbUtils.openSource). */
  public static boolean containsTrace(String name, RenderContext context) {
    return context != null && context.templateSource.contains(name);
  }

  /** "x:Id" gives "Id". */
  public static String stripNamespacePrefix(String name) {
    return name == null ? null : name.substring(name.indexOf(':') + 1);
  }

  public static boolean sameText(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  public static String defaultIfEmpty(String s, String def) {
    return orDefault(s, def);
  }

  public static String defaultIfNull(String s, String def) {
    return nullToDefault(s, def);
  }

  public static int parseIntOrDefault(String s, int def) {
    return parseInt(s, def);
  }

  public static String booleanToString(boolean b) {
    return fromBoolean(b);
  }

  /** Copies the values of one row into another; values the target has are replaced only when overwrite is set. */
  public static void copyAttributes(Column source, Column target, boolean overwrite) throws CacheException {
    for (String name : source.getNames()) {
      if (overwrite || target.getValue(name) == null)
        target.setValue(name, source.getValue(name));
    }
  }

  public static String toDisplayString(int i) {
    return fromInt(i);
  }

  /** A number as the text a formatter returns. */
  public static String formatResult(int n) {
    return String.valueOf(n);
  }

  /**
   * Reads a date in inputFormat; without one the format is autodetected: the forms
   * DateTimeValue.parse knows, then defaultFormat.
   */
  public static DateTimeValue parseDate(String text, String defaultFormat, String inputFormat) throws SqlException {
    if (inputFormat == null) {
      try {
        return DateTimeValue.parse(text);
      } catch (SqlException e) {
        inputFormat = defaultFormat;
      }
    }
    try {
      java.time.LocalDateTime t = java.time.LocalDateTime.parse(text.trim(), new java.time.format.DateTimeFormatterBuilder()
          .appendPattern(inputFormat).parseDefaulting(java.time.temporal.ChronoField.HOUR_OF_DAY, 0).toFormatter());
      return new DateTimeValue(t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond());
    } catch (java.time.DateTimeException e) {
      throw ErrorFactory.create("parseDate", ErrorFactory.localize("The value [{0}] is not a valid date.", text), null);
    }
  }

  /** Compares two names, null first. */
  public static int compare(String a, String b) {
    return a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareTo(b));
  }
}
