package SelteVia;

import java.nio.charset.Charset;

/**
 * Known collations with their charsets and Java encodings.
 */
public class CharsetInfo {
  public static Charset asciiCharset = Charset.forName("ascii");
  public static Charset utf16LeCharset = Charset.forName("UTF-16LE");
  public static Charset utf8Charset = Charset.forName("UTF-8");
  public static Charset iso88591Charset = Charset.forName("iso-8859-1");
  public static Charset latin1Charset = Charset.forName("latin1");
  public static Charset gb2312Charset = Charset.forName("gb2312");
  /**
   * The binary entry therefore has no Charset and no Java encoding.
   */
  public static Charset binaryCharset = null;

  public final static int utf8CollationId = 33;
  public final static int latin1CollationId = 8;
  public final static int binaryCollationId = 63;

  /**
   * Lookups scan this array in order and return the first match.
   */
  public static CharsetInfo[] charsetInfos = new CharsetInfo[] {
      new CharsetInfo(utf8CollationId, utf8Charset, "utf8", "utf8_general_ci", true, true, 1, "utf-8", "utf-8", 1, "UTF-8 Unicode", 3),
      new CharsetInfo(latin1CollationId, latin1Charset, "latin1", "latin1_swedish_ci", true, true, 1, "latin1", "latin1", 1, "cp1252 West European", 1),
      new CharsetInfo(24, gb2312Charset, "gb2312", "gb2312_chinese_ci", true, true, 1, "gb2312", "gb2312", 1, "GB2312 Simplified Chinese", 2),

      new CharsetInfo(binaryCollationId, binaryCharset, "binary", "binary", true, true, 1, null, null, 1, "Binary", 1) };

  /** The collation id for this CharsetInfo instance */
  private int collationId;

  /** The mysql name */
  private String mysqlName;

  /** The char set collation. */
  private String collationName;

  /** The Java Encoding */
  private String javaEncoding;

  /** Alternative Java encoding name. */
  private String altJavaEncoding;

  /** Is it the default char set ? */
  private boolean isDefault;

  /** Whether this charset is available. */
  private boolean isAvailable;

  /** The minimum length ( how many bytes ) for this char set */
  private int minLength;

  /** The maximum length ( how many bytes ) for this char set */
  private int maxLength;

  /** A descriptive name for this character set */
  private String description;

  /** A Java byte buffer for this charset */
  private byte[] buffer;

  /** The java nio charset definition */
  private Charset charset;

  /**
   * Argument order differs from the field order: altje precedes je, and max comes last, after the
   * description. The utf8 entry has min 1 and max 3.
   */
  private CharsetInfo(int id, Charset cr, String mysqlName, String cn, boolean isDefault, boolean isAvailable, int min, String altje, String je, int bufferLength,
      String desc, int max) {
    collationId = id;
    charset = cr;
    collationName = cn;
    this.mysqlName = mysqlName;
    this.isDefault = isDefault;
    this.isAvailable = isAvailable;
    minLength = min;
    altJavaEncoding = altje;
    javaEncoding = je;
    buffer = new byte[bufferLength];
    description = desc;
    maxLength = max;
  }

  /**
   * Leaves collation id 0, the names null and buffer null. The instance is not in charsetInfos, so
   * the static lookups never return it.
   */
  public CharsetInfo(Charset charset, String altjvmname, String jvmname, int len) {
    this.charset = charset;
    altJavaEncoding = altjvmname;
    javaEncoding = jvmname;
    maxLength = len;
  }

  public int getId() {
    return collationId;
  }

  public String getMysqlName() {
    return mysqlName;
  }

  public Charset getCharset() {
    return charset;
  }

  /**
   * Returns the proper JVM ( Java ) encoding.
   * */
  public String getJavaEncoding() {
    return javaEncoding;
  }

  public String getCollationName() {
    return collationName;
  }

  public boolean isDefaultCharset() {
    return isDefault;
  }

  public boolean isCharsetAvailable() {
    return isAvailable;
  }

  /**
   * Returns the number of bytes used per char to store strings for this
   * character set.
   * 
   * @return the min number of bytes per char.
   * */
  public int getMinLength() {
    return minLength;
  }

  public String getDescription() {
    return description;
  }

  public int getMaxLength() {
    return maxLength;
  }

  public byte[] getBuffer() {
    return buffer;
  }

  public int getBufferLength() {
    return buffer.length;
  }

  /**
   * An unknown id yields a new one-byte array. A known id returns the entry's shared buffer.
   */
  public static byte[] getBufferById(int collationId) {
    CharsetInfo iCI = findById(collationId);
    if (iCI != null) {
      return iCI.buffer;
    }
    return new byte[1];
  }

  public static String getJavaEncodingById(int collationId) {
    CharsetInfo iCI = findById(collationId);
    if (iCI != null) {
      return iCI.javaEncoding;
    }
    return null;
  }

  /**
   * Matching ignores case, and null is returned when nothing matches. name must not be null.
   */
  public static CharsetInfo findByMysqlName(String name) {
    CharsetInfo retval = null;
    CharsetInfo iCI = null;

    for (int i = 0; i < charsetInfos.length; i++) {
      iCI = charsetInfos[i];
      if (name.equalsIgnoreCase(iCI.getMysqlName())) {
        retval = iCI;
        break;
      }
    }

    return retval;
  }

  public static CharsetInfo findByCollationName(String collationName) {
    CharsetInfo retval = null;
    CharsetInfo iCI = null;

    for (int i = 0; i < charsetInfos.length; i++) {
      iCI = charsetInfos[i];
      if (collationName.equalsIgnoreCase(iCI.getCollationName())) {
        retval = iCI;
        break;
      }
    }

    return retval;
  }

  /** Finds the entry with the given collation id. */
  public static CharsetInfo findById(int collationId) {
    CharsetInfo retval = null;
    CharsetInfo iCI = null;

    for (int i = 0; i < charsetInfos.length; i++) {
      iCI = charsetInfos[i];
      if (collationId == iCI.collationId) {
        retval = iCI;
        break;
      }
    }

    return retval;
  }

  /**
   * A null array gives "", and an id without a Java encoding falls back to "utf8"; that includes
   * binary, id 63. If decoding throws, null is returned.
   */
  public static String decodeBytes(byte[] bytes, int collationId) {
    String jvmEncoding = null;

    if (bytes == null)
      return "";

    jvmEncoding = getJavaEncodingById(collationId);
    if (jvmEncoding == null)
      jvmEncoding = "utf8";

    String decoded = null;
    try {
      decoded = new String(bytes, jvmEncoding);
    }
    catch (Exception ex) {
    }

    return decoded;
  }

  /**
   * Uses the same utf8 fallback. A null string or a failed encoding gives an empty array.
   */
  public static byte[] encodeString(String str, int collationId) {
    byte buffer[] = null;

    if (str == null)
      return new byte[0];

    String jvmEncoding = getJavaEncodingById(collationId);
    if (jvmEncoding == null)
      jvmEncoding = "utf8";

    try {
      buffer = str.getBytes(jvmEncoding);
    }
    catch (Exception ex) {
      buffer = new byte[0];
    }

    return buffer;
  }
}
