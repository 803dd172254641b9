package SelteVia;

import java.util.Vector;

/**
 * An item whose values are cookies (as the item named handlerName): reading a value reads the
 * cookie, setting one sets it, and its names are the cookie names.
 */
public abstract class AbstractCookieHandler extends ItemSlot {
  protected String handlerName;

  public abstract ItemSlot withDomain(String domain, boolean renderOnly);

  public abstract String getCookie(String name, boolean dontAdd);

  public abstract Vector getCookieNames(String filter, boolean includeNullValues);

  public abstract void setCookie(String name, String value);

  @Override
  public String getValue(String name, boolean searchScopes) {
    return getCookie(name, false);
  }

  @Override
  public void setAttribute(String name, String value) {
    setCookie(name, value);
  }

  @Override
  public Vector getAttributeNames() {
    return getCookieNames("*", false);
  }
}
