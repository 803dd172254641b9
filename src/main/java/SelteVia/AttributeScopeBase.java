package SelteVia;

import java.util.Vector;

/**
 * Base of the items whose attributes are kept elsewhere (the "_settings" item): scopeName is the
 * item name they answer to, and reading or writing an attribute goes to where it is kept.
 */
public abstract class AttributeScopeBase extends ParameterMap {
  protected String scopeName;

  public abstract ParameterMap getScope(String name, boolean autocreate) throws CacheException;

  public abstract String getAttr(String name, boolean autocreate) throws CacheException;

  public abstract String getAttrValue(String name, boolean autocreate, int index) throws CacheException;

  public abstract Vector listAttrNames(String pattern, boolean autocreate);

  public abstract void clearAttr(String name) throws CacheException;

  public abstract void setAttrs(ParameterMap map, boolean addOnly) throws CacheException;

  public abstract int getAttrCount(String name, boolean autocreate) throws CacheException;
}
