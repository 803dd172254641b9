package SelteVia;

/** A "name=value" setting of a listener (EventForwarderBase.addProperty); the name ends at the first '='. */
public class PropertyString {
  public final String name;
  public final String value;

  public PropertyString(String text) {
    int i = text.indexOf('=');
    name = text.substring(0, i).trim();
    value = text.substring(i + 1).trim();
  }
}
