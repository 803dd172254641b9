package SelteVia;

import java.util.Vector;

public class MobileRssPageRenderer implements ItemRenderer {
    
    private static final String JQUERY_URL = "http://code.jquery.com/jquery-1.4.4.min.js";
    private static final String JQUERY_MOBILE_JS_URL = "http://code.jquery.com/mobile/1.0a2/jquery.mobile-1.0a2.min.js";
    private static final String JQUERY_MOBILE_CSS_URL = "http://code.jquery.com/mobile/1.0a2/jquery.mobile-1.0a2.min.css";
    
    private StringBuffer pageBody = new StringBuffer();
    private StringBuffer detailBody = new StringBuffer();
    private StringBuffer errorBody = new StringBuffer();
    private ItemSlot rootNode = null;
    private EntityType operation = null;
    private int itemCount = 1;
    private boolean nonRssMode = false;
    
    public static String htmlPageStart(final String title) {
        final StringBuffer html = new StringBuffer();
        html.append("<!DOCTYPE html>\n<html>\n  <head>\n");
        html.append("    <title>").append(ScriptUtils.htmlEncode(title)).append("</title>\n");
        html.append("    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf8\" />\n");
        html.append("    <link rel=\"stylesheet\" href=\"http://code.jquery.com/mobile/1.0a2/jquery.mobile-1.0a2.min.css\" />\n");
        html.append("    <script src=\"http://code.jquery.com/jquery-1.4.4.min.js\"></script>\n");
        html.append("    <script language=javascript>\n      $(document).bind(\"mobileinit\",function(){$.mobile.ajaxFormsEnabled=false;});\n    </script>\n");
        html.append("    <script src=\"http://code.jquery.com/mobile/1.0a2/jquery.mobile-1.0a2.min.js\"></script>\n");
        html.append("  </head>\n<body>\n");
        return html.toString();
    }

    public static String htmlPageEnd() {
        return "</body>\n</html>";
    }
    
    /**
     * Creates an HTML form field: a select list when options are given,
     * otherwise an input or a multi-line textarea.
     * @param name
     *   The field name.
     * @param id
     *   The field id.
     * @param type
     *   The input type.
     * @param value
     *   The current value.
     * @param description
     *   The text shown below the field.
     * @param options
     *   The selectable values, if any.
     * @return
     *   The generated HTML content.
     */
    public static String formField(final String name, final String id, String type, String value, String description, final Vector options) {
        if (type == null) type = "";
        if (value == null) value = "";
        if (description == null) description = "";
        
        final StringBuffer html = new StringBuffer();
        html.append("    <div data-role=\"fieldcontain\">\n");
        html.append("      <label for=\"").append(ScriptUtils.htmlEncode(id)).append("\">").append(ScriptUtils.htmlEncode(name)).append(":</label>\n");
        
        if (options != null && options.size() > 0) {
            html.append("    <select name=\"").append(ScriptUtils.htmlEncode(name)).append("\" id=\"").append(ScriptUtils.htmlEncode(id)).append("\">\n");
            for (int i = 0; i < options.size(); ++i) {
                html.append("      <option value=\"").append(ScriptUtils.htmlEncode(String.valueOf(options.get(i)))).append("\"");
                if (value.equals(options.get(i))) {
                   html.append(" selected=\"true\"");
                }
                html.append(">").append(ScriptUtils.htmlEncode((String)options.get(i))).append("</option>\n");
            }
            html.append("    </select>\n");
        }
        else {
            if (name.toLowerCase().indexOf("password")>=0) type="password";
            if (type.toLowerCase().equals("multiline") || type.toLowerCase().equals("multi-line")) {
                html.append("      <textarea cols=\"40\" rows=\"8\" name=\"").append(ScriptUtils.htmlEncode(name));
                html.append("\" id=\"").append(ScriptUtils.htmlEncode(id)).append("\">");
                html.append(ScriptUtils.htmlEncode(value));
                html.append("</textarea>\n");
            } else {
                html.append("<input type=\"").append(ScriptUtils.htmlEncode(type));
                html.append("\" name=\"").append(ScriptUtils.htmlEncode(name));
                html.append("\" id=\"").append(ScriptUtils.htmlEncode(id));
                html.append("\" value=\"").append(ScriptUtils.htmlEncode(value)).append("\" />\n");
            }
        }
        html.append("<p>").append(ScriptUtils.htmlEncode(description)).append("</p>\n");
        html.append("    </div>\n");
        return html.toString();
    }

    // Overrides
    
    @Override
    public void begin(final RenderContext context) throws CacheException {
        if (ScriptUtils.containsTrace("ex_non_rss", context.engine)) {
            this.nonRssMode = true;
        }
        if (this.rootNode == null) {
            this.rootNode = context.getRootItem();
        }
        String title = "";
        if (context.engine.callStack.size() > 0) {
            final ScriptElement exec = (ScriptElement)context.engine.callStack.peek();
            if (exec != null) {
                this.operation = exec.getInfo();
            }
        }
        else {
            title = this.rootNode.getAttribute("_opname", false);
            if (title != null) {
                this.operation = (EntityType)context.engine.operations.get(title);
            }
        }
        if (this.operation != null && !ScriptUtils.isEmpty(this.operation.title)) {
            title = this.operation.title;
        }
        this.pageBody.append(htmlPageStart(title));
        this.pageBody.append("<div data-role=\"page\" id=\"items\">\n  <div data-role=\"header\">\n");
        this.pageBody.append("    <h1>").append(ScriptUtils.htmlEncode(title)).append("</h1>\n");
        this.pageBody.append("  </div>\n  <div data-role=\"content\">\n    <ul data-role=\"listview\" data-filter=\"true\">\n");
        this.flushPage(context);
    }
    
    @Override
    public void writeItem(final RenderContext context, final ItemSlot thisNode)  throws CacheException {
        
        final String id = "item" + this.itemCount++;
        
        final String title = joinWithSeparator(thisNode.getAttributeValues("rss:title", true), "Untitled " + id, true);

        this.pageBody.append("      <li>\n");
        final String infourl = joinValues(thisNode.getAttributeValues("rsb:infourl", true));
        if (!ScriptUtils.isEmpty(infourl)) {
            this.pageBody.append("        <h3 class=\"ui-li-heading\"><a href=\"").append(infourl).append("\" rel=\"external\">");
            this.pageBody.append(title).append("</a></h3>\n");
        }
        this.pageBody.append("        <h3 class=\"ui-li-heading\"><a href=\"#").append(id).append("\">").append(title).append("</a></h3>\n");
        final String shortdesc = joinValues(thisNode.getAttributeValues("phone:shortdesc", true));
        if (!ScriptUtils.isEmpty(shortdesc)) {
            this.pageBody.append("        <p class=\"ui-li-desc\">").append(shortdesc).append("</p>\n");
        }
        this.pageBody.append("      </li>\n");
        this.flushPage(context);
        
        this.detailBody.append("<div data-role=\"page\" id=\"").append(id).append("\">\n");
        this.detailBody.append("  <div data-role=\"header\">\n");
        this.detailBody.append("    <h1>").append(title).append("</h1>\n");
        this.detailBody.append("  </div>\n  <div data-role=\"content\">\n");
        
        final Vector tagNames = thisNode.getAttributeNames((String)null, false);
        if (tagNames.size() > 0) {
        }
        
        final StringBuffer otherTags = new StringBuffer();
        for (int j = 0; j < tagNames.size(); ++j) {
            final String tagName = (String)tagNames.elementAt(j);
            final ParsedName parsed = ScriptUtils.parseName(tagName);
            
            if (parsed == null) continue;
            if (parsed.prefix != null && parsed.prefix.equals("rss") && this.nonRssMode) continue;
            
            // rss:title and rss:description tags get printed at the top,
            // all other tags are collected in "otherTags" and printed below them
            final StringBuffer writeTo = (StringBuffer)(parsed.qualifiedName.equals("rss:title") || parsed.qualifiedName.equals("rss:description") ? this.detailBody : otherTags);
            writeTo.append("<h4>").append(ScriptUtils.htmlEncode(parsed.qualifiedName)).append("</h4>\n");
            
            // every value is escaped, the rss:description tag too
            final String value = joinValuesEscaped(thisNode.getAttributeValues(tagName, true), true);
            if (value.toLowerCase().startsWith("http://") || value.toLowerCase().startsWith("https://")) {
                writeTo.append("<a href=\"").append(value).append("\" rel=\"external\">").append(value).append("</a>");
            } else {
                writeTo.append(value).append("\n");
            }
        }
        
        // body appends the "other tags"
        this.detailBody.append(otherTags);
        
        this.detailBody.append("  </div>\n</div>\n");
    }
    
    @Override
    public void end(final RenderContext context)  throws CacheException {
        // append the main list <ul> and a new page for each detail <div>
        this.pageBody.append("    </ul>\n  </div>\n");
        if (this.errorBody.length() > 0) {
            this.pageBody.append(this.errorBody);
        }
        this.pageBody.append("</div>\n");
        this.pageBody.append(this.detailBody);
        this.pageBody.append(htmlPageEnd());
        this.flushPage(context);
    }
    
    @Override
    public void writeError(final RenderContext context, final CacheException ex) throws CacheException {
        this.errorBody.append("<div data-role=\"content\" data-theme=\"e\">\n");
        this.errorBody.append("<h3>Error Code</h3>\n");
        this.errorBody.append("<p>").append(ScriptUtils.htmlEncode(ex.getCode())).append("</p>\n");
        this.errorBody.append("<h3>Error Description</h3>\n");
        String exStr = ex.getMessage();
        if (exStr == null) exStr = "";
        this.errorBody.append("<p>").append(ScriptUtils.htmlEncode(exStr)).append("</p>\n");
        this.errorBody.append("</div>\n");
    }

    // Private
    
    private void flushPage(final RenderContext context) throws CacheException {
        try {
            final byte[] bytes = Codec.toBytes(this.pageBody.toString());
            if (context.out != null) {
                context.out.write(bytes);
                context.out.flush();
            }
            this.pageBody = new StringBuffer();
        
        } catch (final Exception ex) {
            throw new CacheException("rsb:iphone_repsonse",
                "Unable to write Phone HTML to the response." +
                "The write failed because of the following error." +
                ExceptionFormatter.format(ex));
        }
    }
    
    private static String joinValues(final Vector value) {
        return joinWithSeparator(value, "", true);
    }
    
    private static String joinValuesEscaped(final Vector value, final boolean escape) {
        return joinWithSeparator(value, "", escape);
    }
    
    private static String joinWithSeparator(final Vector value, final String defaultValue, final boolean escape) {
        String ret = defaultValue;
        if (value != null) {
            if (value.size() == 1) {
                ret = (escape ? ScriptUtils.htmlEncode((String)value.elementAt(0)) : (String)value.elementAt(0));
            }
            else {
                for (int i = 0; i < value.size(); ++i) {
                    if (i != 0) {
                        ret = ret + "<br/>";
                    }
                    ret = (i == 0 ? "" : ret) + (escape ? ScriptUtils.htmlEncode((String)value.elementAt(i)) : (String)value.elementAt(i));
                }
            }
        }
        return ret;
    }

}
