package SelteVia;

/** A namespace declaration "prefix=uri" (or "prefix uri") of rsb:set/unset ns=. */
public class XmlNamespaceBuilder {
  public String prefix;
  public String uri;

  public XmlNamespaceBuilder(String declaration) {
    int sep = declaration.indexOf('=');
    if (sep == -1)
      sep = declaration.indexOf(' ');
    prefix = sep == -1 ? declaration.trim() : declaration.substring(0, sep).trim();
    uri = sep == -1 ? "" : declaration.substring(sep + 1).trim();
  }
}
