package SelteVia;

import java.util.Vector;

/** A virtual item: attributes computed by an object instead of stored (the "_rsb" item ...). */
public interface Item {
  Item createItem(String elementName, boolean create);

  String readAttribute(String attributeName, boolean strict) throws CacheException;

  void setAttribute(String attributeName, String attributeValue) throws CacheException;

  Vector getAttributeNames(String attributeName, boolean strict);
}
