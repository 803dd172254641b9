package SelteVia;

import java.util.Hashtable;

/** Hashtable helpers. */
class TableUtil {
  static void put(Hashtable table, Object key, Object value) {
    table.put(key, value);
  }

  static Object get(Hashtable table, Object key) {
    return table.get(key);
  }
}
