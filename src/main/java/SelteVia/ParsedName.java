package SelteVia;

/** Another name of a parsed attribute reference. */
public class ParsedName extends AttributeDescriptor {
}
