package SelteVia;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Writes the rows a script pushed to a cache file and reads them back: the first line holds the
 * column names, each further line one row as a query string ("a=1&b=2").
 */
public class CacheFileWriter {
  public static void write(RenderContext context, Vector baseColumns, String file) throws SqlException {
    StringBuffer text = new StringBuffer();
    ItemSlot header = new ItemSlot();
    for (int i = 0; baseColumns != null && i < baseColumns.size(); i++)
      header.addAttribute("column", (String)baseColumns.elementAt(i));
    text.append(RsbUtils.toQueryString(header)).append('\n');
    Vector rows = context.getResultRows();
    for (int i = 0; i < rows.size(); i++)
      text.append(RsbUtils.toQueryString((ItemSlot)rows.elementAt(i))).append('\n');
    OutputStream out = new FileServiceBase().openStream(file, "wf", true);
    try {
      try {
        out.write(StringUtil2.toBytes(text.toString()));
      } finally {
        out.close();
      }
    } catch (IOException e) {
      throw new SqlException("rsb:cache", "Could not write the cache file " + file + ".", e);
    }
  }

  /** The header item followed by the rows of a cache file. */
  public static Vector read(String file) throws SqlException {
    Vector items = new Vector();
    String[] lines = StringUtil2.split(RsbUtils.readFileContent((OperationContext)null, file), "\n");
    for (int i = 0; i < lines.length; i++) {
      if (lines[i].length() == 0 && i > 0)
        continue;
      ItemSlot item = new ItemSlot();
      RsbUtils.parseQueryString(lines[i], item, (String[])null);
      items.addElement(item);
    }
    return items;
  }
}
