package SelteVia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A named item of the script engine: an ordered set of attributes, each with one or more values.
 * Attribute names may carry a namespace prefix ("xs:type") and are matched case-insensitively.
 * "name#" reads the value count (and, when set, adds a value); "name#2" is the second value. Scopes added with addScope are
 * searched for attributes the item itself lacks.
 */
public class ItemSlot implements Column {
  private LinkedHashMap values = new LinkedHashMap();
  private LinkedHashMap names = new LinkedHashMap();
  private Hashtable namespaces = new Hashtable();
  private Vector scopes = new Vector();
  private Vector ignorePrefixes = null;
  public String name;
  private String target;

  public ItemSlot() {
  }

  public ItemSlot(String label) {
    this.name = label;
  }

  public static ItemSlot copy(ItemSlot item) {
    return copyOf(item, true);
  }

  public static ItemSlot copy(ItemSlot item, boolean overwrite) {
    return copyOf(item, overwrite);
  }

  public static ItemSlot copyOf(ItemSlot item, boolean overwrite) {
    ItemSlot result = new ItemSlot(item.name);
    result.copyFrom(item, overwrite);
    return result;
  }

  private static String key(String name) {
    return name.toLowerCase();
  }

  /** The values of an attribute, or null. "name#n" selects the n-th value (1-based). */
  public Vector getValues(String name, boolean searchScopes) {
    int hash = name.indexOf('#');
    if (hash > 0 && hash < name.length() - 1) {
      Vector all = getValues(name.substring(0, hash), searchScopes);
      int index = StringUtil2.toInt(name.substring(hash + 1), 0);
      Vector one = new Vector();
      if (all != null && index > 0 && index <= all.size())
        one.addElement(all.elementAt(index - 1));
      return all == null ? null : one;
    }
    Vector v = (Vector)values.get(key(name));
    if (v == null && searchScopes) {
      for (int i = scopes.size() - 1; i >= 0 && v == null; i--)
        v = ((ItemSlot)scopes.elementAt(i)).getValues(name, true);
    }
    return v;
  }

  public Vector getValues(String name) {
    return getValues(name, true);
  }

  /** The first value, the count for "name#", or null when the attribute is absent. */
  public String getValue(String name, boolean searchScopes) {
    if (name.endsWith("#")) {
      Vector v = getValues(name.substring(0, name.length() - 1), searchScopes);
      return String.valueOf(v == null ? 0 : v.size());
    }
    Vector v = getValues(name, searchScopes);
    if (v == null || v.size() == 0)
      return null;
    return (String)v.elementAt(0);
  }

  public String getValue(String name) {
    return getValue(name, true);
  }

  public String getAttribute(String name) {
    return getValue(name, true);
  }

  public int countValues(String name) {
    Vector v = getValues(name, true);
    return v == null ? 0 : v.size();
  }

  /** Sets an attribute to a single value; a null value removes it. */
  public void setAttribute(String name, String value) {
    if (value == null) {
      removeAttribute(name);
      return;
    }
    Vector v = new Vector();
    v.addElement(value);
    setValues(name, v);
  }

  public void setValue(String name, String value) {
    setAttribute(name, value);
  }

  public void set(String name, String value) {
    setAttribute(name, value);
  }

  public void put(String name, String value) {
    setAttribute(name, value);
  }

  /** Sets the values of an attribute; null removes it. */
  public void setValues(String name, Vector list) {
    if (list == null) {
      removeAttribute(name);
      return;
    }
    if (name.endsWith("#") && name.length() > 1) {
      for (int i = 0; list != null && i < list.size(); i++)
        addAttribute(name.substring(0, name.length() - 1), (String)list.elementAt(i));
      return;
    }
    int hash = name.indexOf('#');
    if (hash > 0 && hash < name.length() - 1) {
      int index = StringUtil2.toInt(name.substring(hash + 1), 0);
      Vector all = (Vector)values.get(key(name.substring(0, hash)));
      if (all != null && index > 0 && index <= all.size() && list.size() > 0) {
        all.setElementAt(list.elementAt(0), index - 1);
        return;
      }
      name = name.substring(0, hash);
    }
    names.put(key(name), name);
    values.put(key(name), new Vector(list));
  }

  public void setList(String name, Vector list) {
    setValues(name, list);
  }

  /** Adds a value after the ones the attribute has. */
  public void addAttribute(String name, String value) {
    Vector v = (Vector)values.get(key(name));
    if (v == null) {
      setAttribute(name, value);
    } else {
      v.addElement(value);
    }
  }

  public void addValue(String name, String value) {
    addAttribute(name, value);
  }

  public void putValue(String name, String value) {
    addAttribute(name, value);
  }

  public void removeAttribute(String name) {
    values.remove(key(name));
    names.remove(key(name));
  }

  /** Removes the attributes whose names match a pattern ("prefix:*" or a name). */
  public void removeAttributes(String pattern) {
    Vector found = findAttributeNames(pattern);
    for (int i = 0; i < found.size(); i++)
      removeAttribute((String)found.elementAt(i));
  }

  /** The attribute names in order, filtered by a pattern with "*" wildcards (null or "*" for all). */
  public Vector findAttributeNames(String pattern) {
    Vector result = new Vector();
    for (Iterator it = names.values().iterator(); it.hasNext();) {
      String name = (String)it.next();
      if (ignorePrefixes != null && name.indexOf(':') > 0 && ignorePrefixes.contains(name.substring(0, name.indexOf(':'))))
        continue;
      if (pattern == null || pattern.equals("") || WildcardMatcher.matchIgnoreCase(name, pattern))
        result.addElement(name);
    }
    return result;
  }

  public Vector getNames(String pattern, boolean searchScopes) {
    return findAttributeNames(pattern);
  }

  public Vector getAttributeNames() {
    return findAttributeNames(null);
  }

  /**
   * Copies the attributes of the source (not those of its ignored prefixes); existing ones are
   * replaced only when overwrite is set.
   */
  public void copyFrom(ItemSlot source, boolean overwrite) {
    if (source == null)
      return;
    for (Iterator it = source.findAttributeNames(null).iterator(); it.hasNext();) {
      String name = (String)it.next();
      if (overwrite || !values.containsKey(key(name)))
        setValues(name, (Vector)source.values.get(key(name)));
    }
    namespaces.putAll(source.namespaces);
  }

  public void copyFrom(ItemSlot source) {
    copyFrom(source, true);
  }

  public void copyAttributes(ItemSlot source, boolean overwrite) {
    copyFrom(source, overwrite);
  }

  public void merge(ItemSlot source) {
    copyFrom(source, true);
  }

  public void addAll(ItemSlot source) {
    copyFrom(source, true);
  }

  public void setName(String name) {
    this.name = name;
  }

  public void putAll(ItemSlot source) {
    copyFrom(source, true);
  }

  public void addScope(ItemSlot scope) {
    if (scope != null)
      scopes.addElement(scope);
  }

  /** Removes the attributes matching a pattern ("*" for all). */
  public void clear(String pattern) {
    removeAttributes(pattern);
  }

  public Vector findPrefix(String pattern) {
    return findAttributeNames(pattern);
  }

  public String get(String name) {
    return getValue(name);
  }

  public void putColumns(ItemSlot values, boolean overwrite) {
    copyFrom(values, overwrite);
  }

  public void clear() {
    values.clear();
    names.clear();
  }

  public void initAttributes() {
    clear();
  }

  public void release() {
    clear();
    scopes.clear();
  }

  public void addNamespace(String prefix, String uri) {
    namespaces.put(prefix, uri);
  }

  public void removeNamespace(String prefix, String uri) {
    namespaces.remove(prefix);
  }

  public Hashtable getNamespaces() {
    return namespaces;
  }

  public void setIgnorePrefixes(Vector prefixes) {
    this.ignorePrefixes = prefixes;
  }

  public void setLabel(String label) {
    this.name = label;
  }

  public String getLabel() {
    return name;
  }

  public void setTarget(String target) {
    this.target = target;
  }

  public String getTarget() {
    return target;
  }

  public boolean isEmpty() {
    return values.isEmpty();
  }

  public String toString() {
    StringBuffer text = new StringBuffer();
    for (Enumeration e = findAttributeNames(null).elements(); e.hasMoreElements();) {
      String name = (String)e.nextElement();
      text.append(name).append('=').append(values.get(key(name))).append(' ');
    }
    return text.toString().trim();
  }

  /** Sets an attribute to one value, replacing the ones it had. */
  public void add(String name, String value) {
    setAttribute(name, value);
  }

  public void add(ItemSlot source, boolean overwrite) {
    copyFrom(source, overwrite);
  }

  /** The attribute names matching a pattern, in order; recursion into scopes when asked. */
  public Vector findKeys(String pattern, boolean recurse) {
    Vector keys = findAttributeNames(pattern);
    for (int i = 0; recurse && i < scopes.size(); i++) {
      Vector more = ((ItemSlot)scopes.elementAt(i)).findKeys(pattern, true);
      for (int k = 0; k < more.size(); k++)
        if (!keys.contains(more.elementAt(k)))
          keys.addElement(more.elementAt(k));
    }
    return keys;
  }

  /** A copy holding only the attributes matching a pattern. */
  public ItemSlot select(String pattern, boolean includeScopes) {
    ItemSlot result = new ItemSlot(name);
    Vector keys = findKeys(pattern, includeScopes);
    for (int i = 0; i < keys.size(); i++)
      result.setValues((String)keys.elementAt(i), getValues((String)keys.elementAt(i), includeScopes));
    return result;
  }

  /** Empties the item and makes the given item (or none) the one it falls back to. */
  public void reset(ItemSlot source) {
    clear();
    scopes.clear();
    addScope(source);
  }

  public void setParent(ItemSlot parent) {
    addScope(parent);
  }

  public void setSource(ItemSlot source) {
    scopes.clear();
    addScope(source);
  }

  // ---- the names the response writers and the OData handler use ----

  /** An unnamed item, as the OData handler makes its scratch items (the flag is not used). */
  public ItemSlot(boolean caseSensitive) {
  }

  public String find(String name, boolean searchScopes) {
    return getValue(name, searchScopes);
  }

  public int count(String name) {
    return countValues(name);
  }

  /** The value at a 0-based index, or null. */
  public String getAt(String name, int index) {
    Vector v = getValues(name, true);
    return v == null || index >= v.size() ? null : (String)v.elementAt(index);
  }

  public Vector getAttributeValues(String name, boolean searchScopes) {
    return getValues(name, searchScopes);
  }

  public String getAttribute(String name, boolean searchScopes) {
    return getValue(name, searchScopes);
  }

  public Vector listAttributes(String pattern) {
    return findAttributeNames(pattern);
  }

  public Vector listNames(String pattern, boolean searchScopes) {
    return findAttributeNames(pattern);
  }

  public Vector getNames(String pattern) {
    return findAttributeNames(pattern);
  }

  public Vector getAttributeNames(String pattern, boolean searchScopes) {
    return findAttributeNames(pattern);
  }

  public void remove(String pattern) {
    removeAttributes(pattern);
  }

  /** Adds the attributes of another item, keeping the values this one has. */
  public void add(ItemSlot source) {
    copyFrom(source, false);
  }

  /** Adds a value ("name#" or "name"). */
  public void append(String name, String value) {
    addAttribute(name.endsWith("#") ? name.substring(0, name.length() - 1) : name, value);
  }

  public void addScopeOnce(ItemSlot scope) {
    if (!scopes.contains(scope))
      addScope(scope);
  }

  /** The names of the item's own attributes. */
  public String[] getNames() {
    Vector names = findAttributeNames(null);
    String[] result = new String[names.size()];
    names.copyInto(result);
    return result;
  }
}
