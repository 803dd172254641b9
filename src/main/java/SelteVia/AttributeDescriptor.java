package SelteVia;

/**
 * A parsed attribute reference "prefix:name#index": its name, its namespace prefix, the stored name
 * to read (index) and whether it selects one value (indexed) or names a pattern (wildcard).
 */
public class AttributeDescriptor {
  public String name;
  public String key;
  public String prefix = "";
  public String index;
  public boolean indexed;
  public boolean wildcard;
}
