package SelteVia;

/**
 * Builds the HTML tags that pull in page assets for the HTML formatters: comma-separated css or
 * javascript files, or the "clearBody" style that zeroes the body margins.
 */
public class HtmlIncludes {
  public static String include(String files, String type) {
    if (type.equals("clearBody"))
      return "<style type=\"text/css\">body { margin:0; padding:0; }</style>\r\n";
    StringBuffer html = new StringBuffer();
    String[] names = StringUtil2.split(files, ",");
    for (int i = 0; i < names.length; i++) {
      if (type.equals("css"))
        html.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + names[i] + "\"/>\r\n");
      else
        html.append("<script type=\"text/" + type + "\" src=\"" + names[i] + "\"></script>\r\n");
    }
    return html.toString();
  }
}
