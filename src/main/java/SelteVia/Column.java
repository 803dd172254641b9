package SelteVia;

/** A row of named values passed between the engine, its operations and their callers. */
public interface Column {
  /** Sets a value of the row. */
  default void set(String name, String value) {
    ((ResultRow)this).getItems().setAttribute(name, value);
  }

  // The members of a row the BigQuery operations use. A row type overrides those it keeps; the
  // others read as empty.

  default String getValue(String name) throws CacheException { return null; }

  default void setValue(String name, String value) throws CacheException {}

  default String[] getNames() { return new String[0]; }

  default String[] findNames(String ns) { return getNames(); }

  default String findValue(String name) { return null; }

  default String getIndexedValue(String name, int cultureId) throws CacheException { return null; }

  default String getValueAt(int row, int field) throws CacheException { return null; }

  default String getNameAt(int index) throws CacheException { return null; }

  default void appendValue(String field, String value) throws CacheException {}

  default void removeValue(String field) throws CacheException {}

  default int getIndex(String field) throws CacheException { return 0; }

  default void setValueAt(String field, String value, int cultureId) throws CacheException {}

  default void setValues(String field, java.util.Vector value) throws CacheException {}

  default int getCountAt(int field) throws CacheException { return 0; }

  default void mergeNamespace(String nsUri, String mergeData) throws CacheException {}

  default int getValueCount(String field) throws CacheException { return 0; }

  default java.util.HashMap getAttributes() throws CacheException { return null; }

  default void setAttributes(java.util.HashMap ht) throws CacheException {}

  default void setParent(Column parent) throws CacheException {}

  default java.util.Vector getChildren() throws CacheException { return null; }

  default void setChildren(java.util.Vector children) throws CacheException {}

  default void setModified(boolean modified) {}

  default boolean isModified() { return false; }

  default String getAttribute(String name) throws CacheException { return getValue(name); }

  default void setAttribute(String name, String value) throws CacheException { setValue(name, value); }

  default String get(String name) throws CacheException { return getValue(name); }

  /** Takes every value of the other row. */
  default void merge(Column other) throws CacheException {
    for (String name : other.getNames())
      setValue(name, other.getValue(name));
  }

  /** Copies a value under its tagged name ("ggl:authtoken" takes authtoken's value), which an ignored prefix hides. */
  default void markTagged(String taggedName) throws CacheException {
    String name = taggedName.substring(taggedName.indexOf(':') + 1);
    if (getValue(name) != null)
      setValue(taggedName, getValue(name));
  }

  /** The names of the row's fields (the cache's last-results log line). */
  default String[] getFieldNames() { return getNames(); }

  /** A field's value; a row holds one value per field, read as found. */
  default String getValue(String name, int index) throws SqlException { return findValue(name); }
}
