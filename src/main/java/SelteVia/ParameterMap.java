package SelteVia;

import java.util.Vector;

/**
 * The attributes of a request to an operation, as an item: values by name, "name#" adding a value
 * to the ones a name has, getValueAt counting from 1.
 */
public class ParameterMap extends ItemSlot {
  public void setAttr(String name, String value) throws CacheException {
    if (name.endsWith("#"))
      addAttribute(name.substring(0, name.length() - 1), value);
    else
      setAttribute(name, value);
  }

  /** The index-th value of a name (from 1), or null. */
  public String getValueAt(String name, int index) {
    Vector values = getValues(name);
    return values == null || index < 1 || index > values.size() ? null : (String)values.elementAt(index - 1);
  }

  public Vector getAttrValues(String name, boolean autocreate) {
    return getValues(name);
  }

  public Vector getAttrNames(String pattern) {
    return findAttributeNames(pattern);
  }

  /** Takes the attributes of an item; with addOnly a name kept here keeps its values. */
  public void setAttrs(ItemSlot map, boolean addOnly) {
    copyFrom(map, !addOnly);
  }
}
