package SelteVia;

import java.util.Vector;

/** The table form of the row cache: a cache file per table, "<file>.<table>", in the row file format. */
public class CacheTableWriter {
  public static void write(RenderContext context, Vector baseColumns, String file, String table) throws SqlException {
    CacheFileWriter.write(context, baseColumns, file + "." + table);
  }

  /** Pushes the cached rows of the table again. */
  public static void writeFromFile(RenderContext context, String file, String table) throws SqlException {
    Vector items = CacheFileWriter.read(file + "." + table);
    for (int i = 1; i < items.size(); i++)
      context.emitItem((ItemSlot)items.elementAt(i));
  }
}
