package SelteVia;

/** Another name of a parsed attribute reference. */
public class ParsedName extends AttributeDescriptor {
  /** The stored name to read the values of. */
  public String index;
}
