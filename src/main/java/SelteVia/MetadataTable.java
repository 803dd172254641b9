package SelteVia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A metadata table of the cache database: its columns, and the conversion of one object to a row
 * of values (by position) and back from the current row of a CacheSession's result.
 */
public abstract class MetadataTable {
  public abstract ColumnDef[] getColumns();

  public abstract Vector toRow(Object object);

  public abstract Object fromRow(CacheSession session) throws Exception;

  /** The value at the column's position (key, from 0) of the session's current row; def when it is null. */
  protected static String readString(CacheSession session, int key, String def) throws Exception {
    String value = session.getResultSet().getString(key + 1);
    return value == null ? def : value;
  }

  protected static int readInt(CacheSession session, int key, int def) throws Exception {
    String value = readString(session, key, null);
    return value == null ? def : Integer.parseInt(value.trim());
  }

  /** true, 1 and the cache's true marker read as true. */
  protected static boolean readBoolean(CacheSession session, int key, boolean def) throws Exception {
    String value = readString(session, key, null);
    return value == null ? def : value.equalsIgnoreCase("true") || value.equals("1") || value.equals("__1_true__");
  }

  /** The map as settings text, key="value"; (see SettingsParser); empty for none. */
  protected static String formatMap(Hashtable map) {
    StringBuilder text = new StringBuilder();
    if (map != null)
      for (Enumeration keys = map.keys(); keys.hasMoreElements();) {
        Object key = keys.nextElement();
        text.append(key).append("=\"").append(String.valueOf(map.get(key)).replace("\"", "\"\"")).append("\";");
      }
    return text.toString();
  }

  protected static Hashtable parseMap(String text) throws SqlException {
    return SettingsParser.parse(text);
  }
}
