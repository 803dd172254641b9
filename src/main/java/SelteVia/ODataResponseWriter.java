/*
 * Base for OData responses. readContext negotiates the protocol version, sets the response headers
 * and captures title, container and current operation. Subclasses then append text to the shared
 * buffer and call flushBuffer to send it. handleError sets an error status and writes an error
 * body in JSON or XML, shaped by the negotiated version. Because namespaces, date format and error
 * shape all read the version field, readContext or initVersion must run before any body is
 * written.
 */
package SelteVia;

import java.io.OutputStream;

abstract class ODataResponseWriter implements RequestHandler {
  /**
   * Versions are kept as doubles and compared with <=, >= and == throughout.
   */
  public static final double VERSION_1_0 = 1.0D;
  public static final double VERSION_2_0 = 2.0D;
  public static final double VERSION_3_0 = 3.0D;
  public static final double VERSION_4_0 = 4.0D;
  protected static String EDM_STRING = "Edm.String";
  protected static String EDM_DATETIME = "Edm.DateTime";
  protected static String EDM_INT32 = "Edm.Int32";
  protected static String EDM_BOOLEAN = "Edm.Boolean";
  protected static String EDM_DOUBLE = "Edm.Double";
  protected static String EDM_DECIMAL = "Edm.Decimal";
  protected static String TYPE_STRING = "String";
  protected static String TYPE_DATETIME_OFFSET = "DateTimeOffset";
  protected static String TYPE_INT32 = "Int32";
  protected static String TYPE_BOOLEAN = "Boolean";
  protected static String TYPE_DOUBLE = "Double";
  protected static String TYPE_DECIMAL = "Decimal";
  /**
   * Each level adds two spaces, so INDENT3 is six spaces. The fields must stay in this order
   * because static initializers run top to bottom.
   */
  protected static String INDENT = "  ";
  protected static String INDENT2 = INDENT + INDENT;
  protected static String INDENT3 = INDENT2 + INDENT;
  protected static String INDENT4 = INDENT3 + INDENT;
  protected static String INDENT5 = INDENT4 + INDENT;
  protected static final String ATOM_NS = "http://www.w3.org/2005/Atom";
  protected static final String DATA_SERVICES_NS = "http://schemas.microsoft.com/ado/2007/08/dataservices";
  protected static final String ODATA_DATA_NS = "http://docs.oasis-open.org/odata/ns/data";
  protected static final String DATA_SERVICES_METADATA_NS = "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";
  protected static final String ODATA_METADATA_NS = "http://docs.oasis-open.org/odata/ns/metadata";
  protected static final String APP_NS = "http://www.w3.org/2007/app";
  protected static final String DATA_SERVICES_SCHEME_NS = "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme";
  protected static final String ODATA_SCHEME_NS = "http://docs.oasis-open.org/odata/ns/scheme";
  protected static final int STATUS_SERVER_ERROR = 500;
  protected static final int STATUS_BAD_REQUEST = 400;
  protected static final int STATUS_NO_CONTENT = 204;
  protected static final int STATUS_OK = 200;
  protected static final String TITLE_TAG = "odata:title";
  protected static final String CONTAINER_TAG = "odata:container";
  /**
   * formatDate repeats this number as a literal rather than reading the field, so changing the
   * field alone changes no output.
   */
  private static final long TICKS_EPOCH_OFFSET = 621355968000000000L;
  /**
   * formatDate also repeats this pattern as its own literal.
   */
  protected static final String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.ffffzzz";
  /**
   * When left null, flushBuffer falls back to the context's output stream.
   */
  public OutputStream outputStream = null;
  /**
   * Defaults to 4.0 until initVersion runs.
   */
  protected double version = 4.0D;
  protected String versionString = "";
  /**
   * Accumulates response text until flushBuffer writes it and clears it.
   */
  protected StringBuffer buffer = new StringBuffer();
  protected boolean written = false;
  /**
   * Selects 500 rather than 400 in handleError.
   */
  protected boolean serverError = false;
  protected String container = "ExampleStore";
  protected String title = "";
  protected EntityType currentOperation = null;

  @Override
  public void readContext(RenderContext ctx) throws SqlException {
    // Runs first because the version headers below depend on versionString.
    this.initVersion(ctx);
    if (ctx.getSlot("_httpheaders") != null) {
      ctx.getSlot("_httpheaders").set("Content-Type", this.contentType(ctx));
      // After initVersion, versionString is never empty. So 4.0 goes out as OData-Version and 1.0
      // to 3.0 as DataServiceVersion, each with a trailing ";", for example "3.0;".
      if (!StringUtil2.isEmpty(this.versionString) && !this.versionString.equals("4.0")) {
        ctx.getSlot("_httpheaders").set("DataServiceVersion", this.versionString + ";");
      } else {
        ctx.getSlot("_httpheaders").set("OData-Version", this.versionString + ";");
      }
    }

    ItemSlot cookies = ctx.getInputSlot();
    // Title and container are overwritten from the input slot on every call, replacing the field
    // defaults.
    this.title = cookies.get("odata:title");
    this.container = cookies.get("odata:container");
    // The top script element wins. The "_opname" lookup in the operations map is used only when
    // the element stack is empty, and a null top element leaves currentOperation as it was.
    if (ctx.state.elementStack.size() > 0) {
      ScriptElement element = (ScriptElement)ctx.state.elementStack.peek();
      if (element != null) {
        this.currentOperation = element.getInfo();
      }
    } else {
      String opName = cookies.find("_opname", false);
      if (opName != null) {
        this.currentOperation = (EntityType)ctx.state.operations.get(opName);
      }
    }

  }

  @Override
  public void handleError(RenderContext ctx, SqlException e) throws SqlException {
    SettingsHolder settings = Environment.current();
    if (settings != null) {
      try {
        // The status is raised only when it is still below 400, so an error status set earlier is
        // kept.
        if (settings.getResponse().getStatus() < 400) {
          if (this.serverError) {
            settings.getResponse().setStatus(500);
          } else {
            settings.getResponse().setStatus(400);
          }
        }
      } catch (Exception ignored) {
      }
    }

    this.writeErrorBody(ctx, e);
  }

  @Override
  public abstract void writeBody(RenderContext ctx) throws SqlException;

  @Override
  public abstract void writeBodyWithParams(RenderContext ctx, ItemSlot params) throws SqlException;

  protected boolean isJsonFormat() {
    return false;
  }

  protected String contentType(RenderContext ctx) throws SqlException {
    return this.isJsonFormat() ? "application/json;charset=utf-8" : "application/atom+xml;charset=utf-8";
  }

  /**
   * Version 3.0 and below use the older data-services namespaces, and anything above uses the
   * OASIS ones. The same split applies to the next three methods.
   */
  protected String metadataNamespace() {
    return this.version <= 3.0D ? "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata" : "http://docs.oasis-open.org/odata/ns/metadata";
  }

  protected String dataNamespace() {
    return this.version <= 3.0D ? "http://schemas.microsoft.com/ado/2007/08/dataservices" : "http://docs.oasis-open.org/odata/ns/data";
  }

  protected String schemeNamespace() {
    return this.version <= 3.0D ? "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme" : "http://docs.oasis-open.org/odata/ns/scheme";
  }

  protected String importElementName() {
    return this.version <= 3.0D ? "FunctionImport" : "ActionImport";
  }

  protected void flushBuffer(RenderContext ctx) throws SqlException {
    try {
      OutputStream targetStream = this.outputStream;
      // Conversion happens before the stream is chosen. The buffer is cleared afterwards even when
      // no stream exists, so its text is then discarded.
      byte[] atomBytes = Base64Encoder.toBytes(this.buffer.toString());
      if (targetStream == null && ctx.outputStream != null) {
        targetStream = ctx.outputStream;
      }

      if (targetStream != null) {
        if (atomBytes != null && atomBytes.length > 0) {
          targetStream.write(atomBytes);
        }

        // Flushes even when nothing was written.
        targetStream.flush();
      }

      this.buffer.setLength(0);
    } catch (Exception e) {
      throw new SqlException("rsb:ds_response", "Unable to write an ATOM feed to the response stream.The write failed because of the following error."+ ErrorFormatter.describe(e));
    }
  }

  protected void writeErrorBody(RenderContext requestContext, SqlException sqlException) {
    try {
      String errorCode;
      String message;
      if (this.isJsonFormat()) {
        errorCode = JsonText.escape(sqlException.getCode());
        message = JsonText.escape(sqlException.getMessage());
        this.buffer.append("{\r\n");
        // The "odata.error" wrapper is used only when the version is exactly 3.0. For example, 2.0
        // and 4.0 both use "error".
        if (this.version == 3.0D) {
          this.buffer.append("\"odata.error\": {\r\n");
        } else {
          this.buffer.append("\"error\": {\r\n");
        }

        this.writeStringProperty("code", errorCode);
        this.appendSeparator();
        // From 4.0 on, message is a plain string. Below that it is an object holding lang "en-US"
        // and value.
        if (this.version >= 4.0D) {
          this.writeStringProperty("message", message);
        } else {
          this.buffer.append("\"message\": {\r\n");
          this.writeStringProperty("lang", "en-US");
          this.appendSeparator();
          this.writeStringProperty("value", message);
          this.buffer.append("\r\n}");
        }

        // The first brace closes the error object and the second the outer object.
        this.buffer.append("\r\n}");
        this.buffer.append("\r\n}");
      } else {
        // Replaces the content type chosen in readContext. If the header slot is absent, the
        // exception reaches the catch below and nothing is written.
        requestContext.getSlot("_httpheaders").set("Content-Type", "application/xml");
        this.buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        this.buffer.append("<error xmlns=\"" + this.metadataNamespace() + "\">\r\n");
        errorCode = TextUtils.escapeXml(sqlException.getCode());
        this.buffer.append("<code>").append(errorCode).append("</code>\r\n");
        this.buffer.append("<message");
        // xml:lang is added only for 3.0 and below.
        if (this.version <= 3.0D) {
          this.buffer.append(" xml:lang=\"en-US\"");
        }

        message = TextUtils.escapeXml(sqlException.getMessage());
        this.buffer.append(">").append(message).append("</message>\r\n");
        this.buffer.append("</error>");
      }

      this.flushBuffer(requestContext);
    } catch (Exception ignored) {
    }

  }

  protected void appendSeparator() {
    this.buffer.append(", ");
  }

  protected void writeStringProperty(String key, String v) {
    this.writeTypedProperty(key, "string", v);
  }

  /**
   * Writes one JSON member as "key": value, with no separator; callers add appendSeparator between
   * members.
   */
  protected void writeTypedProperty(String key, String type, String value) {
    // A null or empty type is treated as string.
    if (TextUtils.isEmpty(type)) {
      type = "string";
    }

    // Lower-casing lets names such as "Int32" or "Boolean" match.
    String normalizedType = type.toLowerCase();
    // A null key writes nothing at all, not even for a null value.
    if (key != null) {
      this.buffer.append("\"").append(key).append("\": ");
      if (value == null) {
        this.buffer.append("null");
      } else if (!normalizedType.equals("string") && !normalizedType.equals("double")) {
        if (!normalizedType.equals("datetime") && !normalizedType.equals("date")) {
          // Integer-like types are appended raw and unescaped.
          if (!normalizedType.equals("int") && !normalizedType.equals("int16") && !normalizedType.equals("int32") && !normalizedType.equals("int64") && !normalizedType.equals("integer") && !normalizedType.equals("long")) {
            if (!normalizedType.equals("bool") && !normalizedType.equals("boolean")) {
              // Decimal is escaped but not quoted. For any type not listed, only the key and colon
              // are written.
              if (normalizedType.equals("decimal")) {
                this.buffer.append(JsonText.escape(value));
              }
            } else {
              this.buffer.append(JsonText.formatBoolean(value));
            }
          } else {
            this.buffer.append(value);
          }
        } else {
          this.buffer.append("\"").append(formatDate(value, this.version)).append("\"");
        }
      } else {
        this.buffer.append("\"").append(JsonText.escape(value)).append("\"");
      }
    }

  }

  public void initVersion(RenderContext ctx) throws SqlException {
    ItemSlot headers = ctx.getSlot("_httpheaders");
    // A default version in the input slot replaces 4.0, which is also the fallback if it fails to
    // parse.
    if (!StringUtil2.isEmpty(ctx.getInputSlot().find("odata:defaultversion", true))) {
      this.version = this.parseVersion(ctx.getInputSlot().find("odata:defaultversion", true), 4.0D);
    }

    // Only the first non-empty header in this order is used: OData-MaxVersion,
    // MaxDataServiceVersion, OData-Version, then DataServiceVersion.
    if (headers != null) {
      if (!StringUtil2.isEmpty(headers.get("OData-MaxVersion"))) {
        this.version = this.parseVersion(headers.get("OData-MaxVersion"), this.version);
      } else if (!StringUtil2.isEmpty(headers.get("MaxDataServiceVersion"))) {
        this.version = this.parseVersion(headers.get("MaxDataServiceVersion"), this.version);
      } else if (!StringUtil2.isEmpty(headers.get("OData-Version"))) {
        this.version = this.parseVersion(headers.get("OData-Version"), this.version);
      } else if (!StringUtil2.isEmpty(headers.get("DataServiceVersion"))) {
        this.version = this.parseVersion(headers.get("DataServiceVersion"), this.version);
      }
    }

    // Rounds down to a supported version string. For example, 3.5 gives "3.0" and 0.5 gives "1.0".
    if (this.version >= 4.0D) {
      this.versionString = "4.0";
    } else if (this.version >= 3.0D) {
      this.versionString = "3.0";
    } else if (this.version >= 2.0D) {
      this.versionString = "2.0";
    } else {
      this.versionString = "1.0";
    }

  }

  public static String formatDate(String d, double version) {
    long ticks;
    // At 2.0 and below the result is the escaped \/Date(n)\/ form, where n is the parsed ticks
    // minus the offset, divided by 10000. A value that fails to parse gives \/Date(0)\/.
    if (version <= 2.0D) {
      ticks = 0L;

      try {
        DateTimeValue dt = DateTimeValue.parse(d);
        ticks = (dt.getTicks() - 621355968000000000L) / 10000L;
      } catch (Exception e) {
      }

      return "\\/Date(" + ticks + ")\\/";
    } else if (version >= 3.0D) {
      try {
        return DateTimeValue.parse(d).format("yyyy-MM-dd'T'HH:mm:ss.ffffzzz");
      } catch (Exception e) {
        return d;
      }
    } else {
      return d;
    }
  }

  private double parseVersion(String dsVersion, double currentVersion) throws SqlException {
    if (!"1.0;NetFx".equals(dsVersion) && !"2.0;NetFx".equals(dsVersion) && !"3.0;NetFx".equals(dsVersion)) {
      if ("3.0;".equals(dsVersion)) {
        return 3.0D;
      } else if ("2.0;".equals(dsVersion)) {
        return 2.0D;
      } else {
        double version = StringUtil2.toDouble(dsVersion, currentVersion);
        return version;
      }
    } else {
      return 3.0D;
    }
  }
}
