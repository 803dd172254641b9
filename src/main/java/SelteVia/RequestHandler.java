package SelteVia;

/**
 * A writer of a script run's response: readContext before the first row, writeBodyWithParams for
 * each row the run pushes, writeBody at the end and handleError on a failure. The writers name
 * these steps in their own words (begin/start/writeRow/writeItem/setParams/end/writeFooter/generate/
 * writeError ...); each
 * step calls the other names, so a writer implements the ones it uses. forTemplate maps the
 * template name a run sets (RenderContext.State.templateName) to its writer.
 */
public interface RequestHandler {
  default void readContext(RenderContext context) throws CacheException {
    checkNonRss(context);
    begin(context);
    start(context);
  }

  default void writeBodyWithParams(RenderContext context, ItemSlot row) throws CacheException {
    writeRow(context, row);
    writeItem(context, row);
    setParams(context, row);
  }

  default void writeBody(RenderContext context) throws CacheException {
    writeFooter(context);
    end(context);
    generate(context);
  }

  default void handleError(RenderContext context, SqlException e) throws CacheException {
    writeError(context, e);
  }

  default void checkNonRss(RenderContext context) throws SqlException {
  }

  default void begin(RenderContext context) throws CacheException {
  }

  default void writeRow(RenderContext context, ItemSlot row) throws SqlException {
  }

  default void writeItem(RenderContext context, ItemSlot row) throws CacheException {
  }

  default void writeFooter(RenderContext context) throws SqlException {
  }

  default void end(RenderContext context) throws CacheException {
  }

  default void writeError(RenderContext context, SqlException e) throws CacheException {
    writeError(context, (CacheException)e);
  }

  default void writeError(RenderContext context, CacheException e) throws CacheException {
    handleError(context, e);
  }

  default void handleError(RenderContext context, CacheException e) throws CacheException {
  }

  default void start(RenderContext context) throws CacheException {
  }

  default void setParams(RenderContext context, ItemSlot row) throws CacheException {
  }

  default void generate(RenderContext context) throws CacheException {
  }

  /** The writer of a template name, or null for a template that has none. */
  static RequestHandler forTemplate(String templateName) {
    switch (templateName.toLowerCase()) {
      case "dsdefault": return new AtomServiceWriter();
      case "dsdefault_json": return new ODataJsonServiceWriter();
      case "dsmetadata": return new EdmxWriter();
      case "odata": return new ODataFeedWriter();
      case "odata_json": return new ODataJsonFeedWriter();
      case "html": return new HtmlResponseWriter();
      case "phone": return new MobileRssPageRenderer();
      case "sharepoint": return new ODataSchemaWriter();
      default: return null;
    }
  }
}
