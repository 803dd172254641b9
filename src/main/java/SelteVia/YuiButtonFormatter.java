/*
 * Produces HTML for a YUI button: include tags from HtmlIncludes for the menu and button
 * stylesheets, the scripts and clearBody, then a script that builds a YAHOO.widget.Button once the
 * DOM is ready, then the holder div it renders into. The parameters are id, label, callback and
 * href by position, and the values array is not read. With an href the button is a link; otherwise
 * it is a submit button.
 */
package SelteVia;

public class YuiButtonFormatter
  implements Formatter
{
  @Override
  public String getInfo()
  {
    return "<rsb:info title='[rss:attr | yuibutton(id[, label][, callback][, href])]' desc='Creates a button UI element.'><ns prefix=HTML             name=http://www.formatters.example/formatters/html /><input name='id' desc='Unique Id for the button element.' required='true' default=''/><input name='label' desc='The optional label of the button.' default=''/><input name='callback' desc='The optional name of a JavaScript function to call on click.' default=''/><input name='href' desc='The optional destination of the button click event. If not specified a submit button is created.' default=''/><output desc='YUI button element.'/></rsb:info>";
  }
  
  @Override
  public String formatValues(String[] values, String[] params)
    throws SqlException
  {
    String html = "";
    String label = "";
    String id = "";
    String type = "submit";
    String href = "";
    String callback = "";
    // Only the id is required; fewer than one parameter throws.
    if (params.length < 1) {
      throw new SqlException(StringUtil2.getClassName(this), "YuiSplitButton Formatter requires an Id parameter.");
    }
    if (params.length > 0) {
      id = params[0];
    }
    if (params.length > 1) {
      label = params[1];
    }
    // A fourth parameter makes the button a link even if that parameter is empty.
    if (params.length > 3)
    {
      type = "link";
      href = params[3];
    }
    if (params.length > 2) {
      callback = params[2];
    }
    String prefix = html;
    String cssFiles = "/build/menu/assets/skins/sam/menu.css,/build/button/assets/skins/sam/button.css";
    String cssType = "css";
    String cssInclude = HtmlIncludes.include(cssFiles, cssType);
    String withCss = prefix + cssInclude;
    String scriptFiles = "/build/yahoo-dom-event/yahoo-dom-event.js,/build/container/container_core-min.js,/build/menu/menu-min.js,/build/element/element-min.js,/build/button/button-min.js";
    String scriptType = "javascript";
    String scriptInclude = HtmlIncludes.include(scriptFiles, scriptType);
    String withScripts = withCss + scriptInclude;
    String clearBodyName = "clearBody";
    String clearBodyType = "clearBody";
    String clearBodyInclude = HtmlIncludes.include(clearBodyName, clearBodyType);
    String header = withScripts + clearBodyInclude;
    StringBuffer script = new StringBuffer();
    script.append("</div>\r\n");
    script.append("<script>\r\n");
    script.append("    YAHOO.util.Event.onDOMReady(function(){\r\n");
    // The id names the JavaScript variable, the holder and the submitted value: id "save" gives
    // saveButton, container 'saveHolder' and value 'savevalue'.
    script.append("        var " + id + "Button = new YAHOO.widget.Button({\r\n");
    script.append("            type: '" + type + "',\r\n");
    script.append("            label: '" + label + "',\r\n");
    script.append("            id: '" + id + "',\r\n");
    script.append("            name: '" + id + "',\r\n");
    if (type.toLowerCase().equals("link"))
    {
      script.append(" href: '" + href + "',\r\n");
    }
    else
    {
      script.append(" value: '" + id + "value',\r\n");
    }
    script.append("container: '" + id + "Holder'\r\n");
    script.append("});\r\n");
    // A null or empty callback adds no click handler; otherwise the callback name is registered
    // for the click event as a string.
    if (!StringUtil2.isNullOrEmpty(callback)) {
      script.append(id + "Button.on('click', '" + callback + "');\r\n");
    }
    script.append("});\r\n");
    script.append("</script>\r\n");
    // The holder div comes after the script, which still finds it because onDOMReady runs only
    // after the document is parsed.
    script.append("<div id='" + id + "Holder'></div>\r\n");
    return header + script.toString();
  }
}
