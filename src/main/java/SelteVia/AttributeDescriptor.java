package SelteVia;

/**
 * A parsed attribute reference "namespace:localName#index": its name and key, namespace and local
 * name, whether it selects one value (indexed, isArray with index; -1 for "name#", which appends)
 * and whether it is a pattern (wildcard, isMeta).
 */
public class AttributeDescriptor {
  public String name;
  public String key;
  public String prefix = "";
  public String namespace;
  public String localName;
  public int index = -1;
  public boolean indexed;
  public boolean isArray;
  public boolean wildcard;
  public boolean isMeta;
}
